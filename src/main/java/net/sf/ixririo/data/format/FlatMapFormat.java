/*
 * Flattens result data into one insertion-ordered map: fault code, fault string and total count
 * first, then each field value under a path key built from row indexes and subform names.
 * getFlatMap decides whether all top rows are written with index prefixes or only the first row
 * bare. buildDataList and buildDataMap then recurse through forms and subforms, sharing one
 * StringBuilder that each step appends to and truncates back to the length it was given.
 */
package net.sf.ixririo.data.format;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.format.MapConstants;

public class FlatMapFormat implements DataFormat<Map> {
	private ResultData _data;
	private XMLFormException _fault;
	/**
	 * When false, only the first row is written and its keys carry no prefix.
	 */
	private boolean _topIsList;

	public FlatMapFormat(ResultData data) {
		// A single row defaults to the bare form; the data list must be non-null.
		this(data, data.getData().size() > 1);
	}

	public FlatMapFormat(ResultData data, boolean topIsList) {
		_data = data;
		_topIsList = topIsList;
	}

	public FlatMapFormat(XMLFormException fault) {
		_fault = fault;
	}

	public Map format(DataFormatContext ctx) {
		return getFlatMap(".", _topIsList);
	}

	private Map getFlatMap(String separator, boolean topIsList) {
		// More rows than one always force list mode. For example, two rows with topIsList false
		// still get "0." and "1." prefixes, so no row is lost.
		if (_data != null && _data.getData().size() > 1 && !topIsList) {
			topIsList = true;
		}

		// insertion order, so FlatMapDataSource reads the rows back in their order
		Map flatMap = new LinkedHashMap();
		if (_data != null) {
			flatMap.put("@faultcode", _data.getResultInfos().getFaultCode());
			flatMap.put("@faultstring", _data.getResultInfos().getFaultString());
			flatMap.put("totalresults", _data.getResultInfos().getTotalResults());

			StringBuilder nameb = new StringBuilder();
			if (topIsList) {
				buildDataList(_data.getForm().getRootForm(), flatMap, _data
						.getData(), separator, nameb, 0);
			} else if (_data.getData().size() > 0) {
				buildDataMap(_data.getForm().getRootForm(), flatMap, _data
						.getData().get(0), separator, nameb, 0);
			}

		} else {
			flatMap.put("@faultcode", _fault.getFaultCode());
			flatMap.put("@faultstring", _fault.getFaultString());
		}
		return flatMap;
	}

	private void buildDataList(Form form, Map flatMap, List data,
			String separator, StringBuilder namesb, int len) {
		int size = data.size();
		for (int i = 0; i < size; i++) {
			// With len 0 at the top, row 3 gets the prefix "3." once buildDataMap adds the
			// separator; setLength then restores the buffer for the next row.
			namesb.append(i);
			buildDataMap(form, flatMap, data.get(i), separator, namesb,
					namesb.length());

			namesb.setLength(len);
		}
	}

	private void buildDataMap(Form form, Map flatMap, Object data,
			String separator, StringBuilder namesb, int len) {
		// keys as FlatMapDataSource reads them: "name", "0.name", "0.items.1.qty"
		String prefix = len > 0 ? namesb.toString() + separator : "";
		Iterator fit = form.getFields().keySet().iterator();
		while (fit.hasNext()) {
			String k = (String) fit.next();
			Object value = DataHelper.getValue(data, k);
			flatMap.put(prefix + k, value);
		}
		ResultInfo info = _data.getResultInfos().getResultInfo(data);
		// Id and status keys are added only for rows that carry result info.
		if (info != null) {
			flatMap.put(prefix + MapConstants.ATTR_ID, info.getId());
			flatMap.put(prefix + MapConstants.ATTR_STATUS, info.getStatus().toString());
		}
		// subform rows go under prefix + subform + separator + row index + separator
		Iterator sit = form.getSubforms().values().iterator();
		while (sit.hasNext()) {
			Subform sf = (Subform) sit.next();
			Object rows = DataHelper.getValue(data, sf.getName());
			if (rows == null)
				continue;
			// A single non-List value is treated as a one-row list. At the top level without list
			// mode, len is 0, so keys start directly with the subform name, as in "items.0.qty".
			namesb.append(len > 0 ? separator : "").append(sf.getName()).append(separator);
			buildDataList(_data.getForm().getForms().get(sf.getForm()), flatMap,
					rows instanceof List ? (List) rows : Collections.singletonList(rows),
					separator, namesb, namesb.length());
			namesb.setLength(len);
		}
	}
}
