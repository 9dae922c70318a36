/*
 * Produces one sample record as nested HashMaps: fields map to mocked values or lists of them, and
 * each subform maps to a list holding one child map. buildMap does the recursive walk and is also
 * called by MapListDataMocker; a missing form definition yields an empty map.
 */
package net.sf.ixririo.data.mock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.data.DataMockContext;
import net.sf.ixririo.data.DataMocker;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;

public class MapDataMocker implements DataMocker<Map> {
    @Override
    public Map mock(DataMockContext context) {
        XMLForm xform = context.getXmlform();
        if(xform==null){
            return new HashMap();
        }
        return buildMap(context,xform, xform.getRootForm(), new HashSet<>());
    }

    /**
     * Returns null when the form name is already in visited, which stops cycles and repeated
     * forms; callers must skip that result.
     */
    static Map buildMap(DataMockContext context,XMLForm xform, final Form form, final Set visited) {
        if(visited.contains(form.getName())){
            return null;
        }
        visited.add(form.getName());
        Map object = new HashMap();
        List fieldNames = new ArrayList<>(form.getFields().keySet());
        Collections.sort(fieldNames);
        for(int i=0,n=fieldNames.size();i<n;i++) {
            String name = (String) fieldNames.get(i);
            Field field = form.getFields().get(name);
            Object value = context.mockFieldValue(form, field);
            // Any maxoccurs other than exactly "1", null included, gives a list of five values.
            if("1".equals(field.getMaxoccurs())) {
                object.put(name, value);
            }else{
                List arrayValue = new ArrayList();
                for(int j =0 ;j<5;j++) {
                    arrayValue.add(context.mockFieldValue(form, field));
                }
                object.put(name,arrayValue);
            }
        }


        List sfNames = new ArrayList<>(form.getSubforms().keySet());
        Collections.sort(sfNames);
        for(int i=0,n=sfNames.size();i<n;i++) {
            String name = (String) sfNames.get(i);
            Subform subform = form.getSubforms().get(name);
            List subArray = new ArrayList();
            // The list goes into the map before it is filled, so the child map added below is
            // reachable through object; a repeated form leaves it empty.
            object.put(name, subArray);
            Map subMap = buildMap(context,xform, xform.getForms().get(subform.getForm()), visited);
            if(subMap!=null) {
                subArray.add(subMap);
            }
        }
        return object;
    }
}
