/*
 * Produces count independent sample records, five by default, by calling MapDataMocker.buildMap
 * once per record; a count of zero or less gives an empty list.
 */
package net.sf.ixririo.data.mock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.data.DataMockContext;
import net.sf.ixririo.data.DataMocker;
import net.sf.ixririo.form.XMLForm;

public class MapListDataMocker implements DataMocker<List<Map>> {
    private int count;
    public MapListDataMocker(){
        this(5);
    }
    public MapListDataMocker(int count){
        this.count = count;
    }

    @Override
    public List<Map> mock(DataMockContext context) {
        XMLForm xform = context.getXmlform();
        if(xform==null){
            return new ArrayList();
        }
        List result = new ArrayList();
        for(int i =0;i<count;i++) {
            // A fresh visited set per record, so each record gets the full subform tree.
            result.add(MapDataMocker.buildMap(context, xform, xform.getRootForm(), new HashSet<>()));
        }
        return result;
    }
}
