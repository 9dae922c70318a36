/*
 * Produces one sample instance of the root form's class. DataHelper fills it with mocked field
 * values and, for each subform, a list holding one child instance built by the same recursive
 * walk. buildObject is shared with POJOListDataMocker; with no form definition mock returns null.
 */
package net.sf.ixririo.data.mock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.DataMockContext;
import net.sf.ixririo.data.DataMocker;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;

public class POJODataMocker<T> implements DataMocker<T> {
    @Override
    public T mock(DataMockContext context) {
        XMLForm xform = context.getXmlform();
        if(xform==null){
            return null;
        }
        return buildObject(context,xform, xform.getRootForm(), new HashSet<>());
    }

    /**
     * Returns null for a form already in visited. T is unchecked: the object is of the class
     * form.getFormClass gives and the cast at the end does not check it, so a wrong T shows up as
     * a ClassCastException where the caller uses the value.
     */
    static<T> T buildObject(DataMockContext context,XMLForm xform, final Form form, final Set visited) {
        if(visited.contains(form.getName())){
            return null;
        }
        visited.add(form.getName());
        Object object = DataHelper.createObject(form.getFormClass());
        List fieldNames = new ArrayList<>(form.getFields().keySet());
        Collections.sort(fieldNames);
        for(int i=0,n=fieldNames.size();i<n;i++) {
            String name = (String) fieldNames.get(i);
            Field field = form.getFields().get(name);
            Object value = context.mockFieldValue(form, field);
            // Scalar only for a maxoccurs of exactly "1"; otherwise five mocked values in a list.
            if("1".equals(field.getMaxoccurs())) {
                DataHelper.setValue(object,name, value);
            }else{
                List arrayValue = new ArrayList();
                for(int j =0 ;j<5;j++) {
                    arrayValue.add(context.mockFieldValue(form, field));
                }
                DataHelper.setValue(object,name,arrayValue);
            }
        }


        List sfNames = new ArrayList<>(form.getSubforms().keySet());
        Collections.sort(sfNames);
        for(int i=0,n=sfNames.size();i<n;i++) {
            String name = (String) sfNames.get(i);
            Subform subform = form.getSubforms().get(name);
            List subArray = new ArrayList();
            DataHelper.setValue(object,name, subArray);
            Object subObject = buildObject(context,xform, xform.getForms().get(subform.getForm()), visited);
            if(subObject!=null) {
                subArray.add(subObject);
            }
        }
        return (T)object;
    }
}
