/*
 * Wraps an already built List as SourceData without reading or checking its rows against the form.
 * The result carries either the SourceInfos given to the constructor or, on the first parse, new
 * infos holding the paging window. getSourceInfos returns null until then unless infos were
 * supplied.
 */
package net.sf.ixririo.data.source;

import java.util.List;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.form.XMLForm;

/**
 * Use already parsed data as source. Field does not need to be equal the form definition.
 */
public class NullPOJODataSource implements DataSource<SourceData>{
	private XMLForm _formDef;
	private List _data;
	private SourceInfos _infos;
	private int firstResult = 0;
	private int maxResults = Integer.MAX_VALUE;
	
	public NullPOJODataSource(List data){
		_data = data;
	}
	
	public NullPOJODataSource(List data, long firstResult, long maxResults){
		_data = data;
		// Values above Integer.MAX_VALUE are capped before the cast, e.g. 5000000000 becomes
		// 2147483647; negative values are left as they are.
		this.firstResult = (int) Math.min(firstResult, Integer.MAX_VALUE);
		this.maxResults = (int) Math.min(maxResults, Integer.MAX_VALUE);
	}
	
	public NullPOJODataSource(SourceInfos infos, List data){
		_data = data;
		_infos = infos;
	}

	@Override
	public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
		this._formDef = parseContext.getForm();
		// Supplied infos are used unchanged, so firstResult and maxResults apply only when none
		// were given; later calls reuse the infos built here.
		if(_infos == null){
			SourceInfos srcInfos = new SourceInfos();
			srcInfos.setFirstResult(this.firstResult);
			srcInfos.setMaxResults(this.maxResults);
			_infos = srcInfos;
		}
		
		SourceData sourceData = new SourceData();
		sourceData.setData(_data);
		sourceData.setSourceInfos(_infos);
		return sourceData;
	}

	public List getData() {
		return _data;
	}
	public SourceInfos getSourceInfos(){
		return _infos;
	}
}
