/*
 * Produces count sample instances of the root form's class, five by default, each built by
 * POJODataMocker.buildObject with its own visited set so every instance has the full subform tree;
 * a count of zero or less, or no form, gives an empty list.
 */
package net.sf.ixririo.data.mock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.sf.ixririo.data.DataMockContext;
import net.sf.ixririo.data.DataMocker;
import net.sf.ixririo.form.XMLForm;

public class POJOListDataMocker<T> implements DataMocker<List<T>> {
    private int count;
    public POJOListDataMocker(){
        this(5);
    }
    public POJOListDataMocker(int count){
        this.count = count;
    }

    @Override
    public List<T> mock(DataMockContext context) {
        XMLForm xform = context.getXmlform();
        if(xform==null){
            return new ArrayList();
        }
        List result = new ArrayList();
        for(int i =0;i<count;i++) {
            result.add(POJODataMocker.buildObject(context, xform, xform.getRootForm(), new HashSet<>()));
        }
        return result;
    }
}
