/*
 * Builds a JSON sample document for a form definition, printed with four-space indents. The
 * document is an envelope with version, a head of fixed paging values and a body array that
 * receives the root form's record. Every value comes from context.mockFieldValue; this class fixes
 * only the shape, walking fields and then subforms depth-first in name order.
 */
package net.sf.ixririo.data.mock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.ixririo.data.DataMockContext;
import net.sf.ixririo.data.DataMocker;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONDataMocker implements DataMocker<String> {
    @Override
    public String mock(DataMockContext context) {
        JSONObject root = new JSONObject();
        root.put("version","2.0");

        JSONObject headObj = new JSONObject();
        root.put("head",headObj);
        headObj.put("firstresult",0);
        // Constants, not derived from the form.
        headObj.put("maxresults",30);
        headObj.put("bodytype","flat");

        JSONArray array = new JSONArray();
        root.put("body",array);

        XMLForm xmlform = context.getXmlform();
        // One visited set serves the whole walk, so a form reached again, through a cycle or a
        // second subform, is emitted once and later references get an empty array.
        mockFormJsonObject(context,xmlform, xmlform.getRootForm(), new HashSet<>(), array);
        return root.toString(4);
    }

    private void mockFormJsonObject(DataMockContext context,XMLForm xmlform, final Form form, final Set visited, final JSONArray array) {
        if(visited.contains(form.getName())){
            return;
        }
        visited.add(form.getName());
        JSONObject object = new JSONObject();
        array.put(object);
        List fieldNames = new ArrayList<>(form.getFields().keySet());
        Collections.sort(fieldNames);
        for(int i=0,n=fieldNames.size();i<n;i++) {
            String name = (String) fieldNames.get(i);
            Field field = form.getFields().get(name);
            Object value = context.mockFieldValue(form, field);
            // Only a maxoccurs of exactly "1" gives a scalar; anything else, null included, gives
            // an array of five mocked values.
            if("1".equals(field.getMaxoccurs())) {
                object.put(name, value);
            }else{
                JSONArray arrayValue = new JSONArray();
                for(int j =0 ;j<5;j++) {
                    arrayValue.put(context.mockFieldValue(form, field));
                }
                object.put(name,arrayValue);
            }
        }


        List sfNames = new ArrayList<>(form.getSubforms().keySet());
        Collections.sort(sfNames);
        for(int i=0,n=sfNames.size();i<n;i++) {
            String name = (String) sfNames.get(i);
            Subform subform = form.getSubforms().get(name);
            JSONArray subArray = new JSONArray();
            // The recursive call appends the child object to this array, so it holds at most one
            // element.
            object.put(name, subArray);
            mockFormJsonObject(context,xmlform, xmlform.getForms().get(subform.getForm()), visited,subArray);
        }
    }
}
