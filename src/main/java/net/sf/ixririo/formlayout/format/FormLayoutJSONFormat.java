/*
 * Turns a FormLayout into a JSON object tree and its string form. buildJSON walks every panel of
 * the layout, and buildBlock picks a builder by each block's runtime type; the builders recurse
 * into child blocks, table and tree columns, grid cells and widgets. One shared "expressions"
 * object is passed down through every builder, and each distinct hidden expression on box, flow
 * and flex items is compiled into it once, keyed by its source text. The first build is cached in
 * _json and the layout reference is then dropped, so later calls return that same cached object.
 */
package net.sf.ixririo.formlayout.format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.expression.ExpressionJSONFormat;
import net.sf.ixririo.format.JSONFormat;
import net.sf.ixririo.formlayout.component.Block;
import net.sf.ixririo.formlayout.component.Border;
import net.sf.ixririo.formlayout.component.BorderRegion;
import net.sf.ixririo.formlayout.component.Cell;
import net.sf.ixririo.formlayout.component.CellGroup;
import net.sf.ixririo.formlayout.component.Column;
import net.sf.ixririo.formlayout.component.ColumnGroup;
import net.sf.ixririo.formlayout.component.FieldBlock;
import net.sf.ixririo.formlayout.component.FieldCell;
import net.sf.ixririo.formlayout.component.FieldColumn;
import net.sf.ixririo.formlayout.component.Flex;
import net.sf.ixririo.formlayout.component.FlexItem;
import net.sf.ixririo.formlayout.component.Flow;
import net.sf.ixririo.formlayout.component.FlowItem;
import net.sf.ixririo.formlayout.component.FormLayout;
import net.sf.ixririo.formlayout.component.Grid;
import net.sf.ixririo.formlayout.component.HBox;
import net.sf.ixririo.formlayout.component.HBoxColumn;
import net.sf.ixririo.formlayout.component.LabelCell;
import net.sf.ixririo.formlayout.component.Panel;
import net.sf.ixririo.formlayout.component.SpacerCell;
import net.sf.ixririo.formlayout.component.SubformBlock;
import net.sf.ixririo.formlayout.component.SubformCell;
import net.sf.ixririo.formlayout.component.SubformColumn;
import net.sf.ixririo.formlayout.component.TabFolder;
import net.sf.ixririo.formlayout.component.TabItem;
import net.sf.ixririo.formlayout.component.Table;
import net.sf.ixririo.formlayout.component.Tree;
import net.sf.ixririo.formlayout.component.TreeTable;
import net.sf.ixririo.formlayout.component.VBox;
import net.sf.ixririo.formlayout.component.VBoxRow;
import net.sf.ixririo.formlayout.component.Widget;
import net.sf.ixririo.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support JSONnize format of FormLayout
 * 
 * 
 */
public class FormLayoutJSONFormat implements JSONFormat{
    /**
     * Key of the top-level object that maps each panel's form name to its panel JSON; the other
     * constants are key names exposed for callers.
     */
    public static final String FORM_PANELS = "panels";
    public static final String BORDER_NORTH_HEIGHT = "northheight";
    public static final String BORDER_SOUTH_HEIGHT = "southheight";
    public static final String BORDER_WEST_WIDTH = "westwidth";
    public static final String BORDER_EAST_WIDTH = "eastwidth";
    public static final String PARAMS = "params";
    
    public static final String VALUE = "value";
    
    /**
     * Source layout; buildJSON reads it once and then sets it to null, so it is only valid before
     * the first build.
     */
    private FormLayout _layout;
    /**
     * Cached result of buildJSON; it stays null until a build succeeds.
     */
    private JSONObject _json = null;
    
    static Logger _logger = LoggerFactory.getLogger(FormLayoutJSONFormat.class);
    
    public FormLayoutJSONFormat(FormLayout layout){
        _layout = layout;
    }
    
    /**
     * Calling toString triggers the full build and caching on first use, just as getJSONString
     * does.
     */
    public String toString(){        
        return getJSONString();
    }    

    public String getJSONString() {
        // JSONUtils turns the cached object into its string form; repeated calls reuse the same
        // JSONObject instead of walking the layout again.
        return JSONUtils.jsonToString(buildJSON());
    }

    private JSONObject buildJSON(){
        // Builds only once: after the first build _json is reused and _layout is null, so the
        // layout is never read again.
        if(_json == null){//cache
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", _layout.getId());
                obj.put("form", _layout.getForm());
                String label = _layout.getName();
                // A layout without a name falls back to its id, so the "name" key is always set to
                // one of the two.
                if(label != null){
                    obj.put("name", label);
                }else{
                    obj.put("name", _layout.getId());
                }
                //expressions
                JSONObject exps = new JSONObject();
                // The empty expressions object is attached before the panels are built; org.json
                // keeps the reference, so the expressions the builders add later still show up
                // under this key.
                obj.put("expressions", exps);
                //panels
                JSONObject panels = new JSONObject();
                obj.put(FORM_PANELS, panels);                               
                //filling
                Iterator it = _layout.getPanels().values().iterator();
                while(it.hasNext()){
                    Panel formPanel = (Panel)it.next();
                    // Panels are keyed by their form name, and JSONObject.put replaces an existing
                    // key, so two panels with the same form leave only the last one iterated.
                    panels.put(formPanel.getForm(), buildFormPanel(formPanel, exps));
                }
                _json = obj;
            } catch (JSONException e) {
                // What happens after a failed build depends on JSONUtils.wrapJSONException; _json
                // is assigned only when every put has succeeded.
                JSONUtils.wrapJSONException(e);
            }
            // The layout is released whether or not the build succeeded.
            _layout = null;
        }
        return _json;
    }    
    
    /**
     * Builds one panel entry from the block common attributes, the panel's form name and its
     * single root block under "item".
     */
    private JSONObject buildFormPanel(Panel formPanel, JSONObject exps)
	    throws JSONException {
	JSONObject form = new JSONObject();
	// common attributes
	buildBlockCommonAttr("panel", formPanel, form, exps);
	// The common builder always writes "type", but a panel entry sits under its form key and
	// carries no type, so the key is removed.
	form.remove("type");
	// form
	form.put("form", formPanel.getForm());
	// block
	form.put("item", buildBlocks(
		Collections.singletonList(formPanel.getBlock()), exps).get(0));
	// The root block must be a kind that buildBlock handles: otherwise the array is empty and
	// get(0) throws JSONException.
	return form;
    }

    /*
     * build json array
     */
    private JSONArray buildBlocks(List blockList, JSONObject exps)
	    throws JSONException {
	// Keeps input order and skips blocks that buildBlock returns as null, so the array can be
	// shorter than the list.
	Iterator it = blockList.iterator();
	JSONArray blocks = new JSONArray();
	while (it.hasNext()) {
	    Block block = (Block) it.next();
	    JSONObject bobj = buildBlock(block, exps);
	    if (bobj != null) {// ignore non jsonizational blocks
		blocks.put(bobj);
	    }
	}
	return blocks;
    }

    /*
     * build a jsonblock
     */
    private JSONObject buildBlock(Block block, JSONObject exps)
	    throws JSONException {
	// Checks run in order and the first instanceof match wins, so a block type that extends
	// another listed type is emitted by whichever check comes first.
	if (block instanceof Border) {
	    return buildBorder((Border) block, exps);
	} else if (block instanceof Grid) {
	    return buildGrid((Grid) block, exps);
	} else if (block instanceof Tree) {
	    return buildTree((Tree) block, exps);
	} else if (block instanceof TreeTable) {
	    return buildTreeTable((TreeTable) block, exps);
	} else if (block instanceof Table) {
	    return buildTable((Table) block, exps);
	} else if (block instanceof TabFolder) {
	    return buildTabfolder((TabFolder) block, exps);
	} else if (block instanceof HBox) {
	    return buildHBox((HBox) block, exps);
	} else if (block instanceof VBox) {
	    return buildVBox((VBox) block, exps);
	} else if (block instanceof Flow) {
	    return buildFlow((Flow) block, exps);
	} else if (block instanceof Flex) {
	    return buildFlex((Flex) block, exps);
	} else if (block instanceof FieldBlock) {
	    return buildFieldBlock((FieldBlock) block, exps);
	} else if (block instanceof SubformBlock) {
	    return buildSubformBlock((SubformBlock) block, exps);
	}
	// Panel is not here since it will be filled through a
	// standalone entry.
	// ignore any other block extensions
	return null;
    }

    /**
     * Writes the keys every block shares: a fixed "type", then "mark", "style" and "label", each
     * added only when it has content.
     */
    private void buildBlockCommonAttr(String type, Block block,
	    JSONObject jsonBlock, JSONObject exps) throws JSONException {
	// type
	jsonBlock.put("type", type);
	
	// The String overload of addAttribute skips a null or empty mark, so the key is simply absent.
	addAttribute(jsonBlock, "mark", block.getMark());
	
	// style
	addStyle(jsonBlock, "style", block.getStyle());

	String caption = block.getCaption();
	if (caption != null) {
	    addAttribute(jsonBlock, "label", caption);
	}
    }

    /**
     * Field block: "name" is always written, and "widget" is added only when one is set; the
     * widget records "field" as its owning block kind.
     */
    private JSONObject buildFieldBlock(FieldBlock fieldBlock, JSONObject exps)
	    throws JSONException {
	JSONObject jsonBlock = new JSONObject();
	buildBlockCommonAttr("field", fieldBlock, jsonBlock, exps);
	// name
	jsonBlock.put("name", fieldBlock.getName());
	// widget
	Widget widget = fieldBlock.getWidget();
	if (widget != null) {
	    jsonBlock.put("widget", buildWidget(widget, "field"));
	}
	return jsonBlock;
    }

    /**
     * Subform block: only the common attributes and the subform name.
     */
    private JSONObject buildSubformBlock(SubformBlock subformBlock,
	    JSONObject exps) throws JSONException {
	JSONObject jsonBlock = new JSONObject();
	buildBlockCommonAttr("subform", subformBlock, jsonBlock, exps);
	// name
	jsonBlock.put("name", subformBlock.getName());
	return jsonBlock;
    }

    /**
     * Each tab becomes an object holding its label and its built block.
     */
    private JSONObject buildTabfolder(TabFolder tabFolder, JSONObject exps)
	    throws JSONException {
	JSONObject jsonBlock = new JSONObject();
	buildBlockCommonAttr("tabfolder", tabFolder, jsonBlock, exps);
	// item
	JSONArray items = new JSONArray();
	List tabItems = tabFolder.getItems();
	for (int i = 0; i < tabItems.size(); i++) {
	    TabItem bc = (TabItem) tabItems.get(i);
	    JSONObject item = new JSONObject();
	    item.put("label", bc.getLabel());
	    // An unsupported block builds to null, and org.json's put with a null value removes the
	    // key, so that tab then has no "item" entry.
	    item.put("item", buildBlock(bc.getBlock(), exps));
	    items.put(item);
	}
	jsonBlock.put("items", items);
	return jsonBlock;
    }

    /**
     * Table block: an optional selector plus its column tree under "items".
     */
    private JSONObject buildTable(Table table, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();
	buildBlockCommonAttr("table", table, block, exps);
	// table attrs
	addAttribute(block, "selector", table.getSelector());
	// items
	JSONArray items = buildColumns(table.getColumns(), exps);
	block.put("items", items);
	return block;
    }

    /**
     * Turns a column list into a JSON array, recursing into column groups so that nested groups
     * give nested "items" arrays; columns of other types are dropped.
     */
    private JSONArray buildColumns(List columns, JSONObject exps)
	    throws JSONException {
	Iterator it = columns.iterator();
	JSONArray items = new JSONArray();

	while (it.hasNext()) {
	    Column col = (Column) it.next();
	    if (col instanceof FieldColumn) {
		// field column
		JSONObject obj = new JSONObject();
		buildColumnCommonAttr("field", col, obj, exps);
		addAttribute(obj, "name", ((FieldColumn) col).getName());
		addAttribute(obj, "label", ((FieldColumn) col).getLabel());
		Widget widget = ((FieldColumn) col).getWidget();
		if (widget != null) {
		    // Widgets in table and tree-table columns are tagged with block kind "table".
		    obj.put("widget", buildWidget(widget, "table"));
		}
		items.put(obj);
	    } else if (col instanceof SubformColumn) {
		JSONObject obj = new JSONObject();
		buildColumnCommonAttr("subform", col, obj, exps);
		addAttribute(obj, "name", ((SubformColumn) col).getName());
		addAttribute(obj, "label", ((SubformColumn) col).getLabel());
		Widget widget = ((SubformColumn) col).getWidget();
		if (widget != null) {
		    obj.put("widget", buildWidget(widget, "table"));
		}
		items.put(obj);
	    } else if (col instanceof ColumnGroup) {
		JSONObject obj = new JSONObject();
		buildColumnCommonAttr("group", col, obj, exps);
		// The group's children are built before its label is added; the order only affects the key
		// order in the output.
		obj.put("items", buildColumns(((ColumnGroup) col).getColumns(),
			exps));
		addAttribute(obj, "label", ((ColumnGroup) col).getLabel());
		items.put(obj);
	    }
	}
	return items;
    }
    
    /**
     * Writes "type", any non-empty style, and "width" only when it is positive, so a width of 0 or
     * less leaves the key absent.
     */
    private void buildColumnCommonAttr(String type, Column col, JSONObject columnJson, JSONObject exps)
    	throws JSONException{
	columnJson.put("type", type);
	//style
	addStyle(columnJson, "style", col.getStyle());
	//width
	if(col.getWidth() > 0){
	    columnJson.put("width", col.getWidth());
	}
    }

    /**
     * Tree block: keyfield and subform are always put, while leaffield and leafvalue are omitted
     * when null or empty.
     */
    private JSONObject buildTree(Tree tree, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();
	buildBlockCommonAttr("tree", tree, block, exps);
	// tree attrs
	block.put("keyfield", tree.getKeyfield());
	block.put("subform", tree.getSubform());
	addAttribute(block, "leaffield", tree.getLeaffield());
	addAttribute(block, "leafvalue", tree.getLeafvalue());
	return block;
    }

    /**
     * Tree table combines the tree attributes with a column list built the same way as a table's.
     */
    private JSONObject buildTreeTable(TreeTable tree, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();
	buildBlockCommonAttr("treetable", tree, block, exps);
	
	//treetable attrs
	block.put("subform", tree.getSubform());
	block.put("keyfield", tree.getKeyfield());
	addAttribute(block,"leaffield",tree.getLeaffield());
	addAttribute(block,"leafvalue",tree.getLeafvalue());
	JSONArray items = buildColumns(tree.getColumns(), exps);
	block.put("items", items);
	return block;
    }
    
    /**
     * Grid block: layout attributes, the autolabel flag (always written) and its cells in order.
     */
    private JSONObject buildGrid(Grid grid,JSONObject exps)
    	throws JSONException{
    	JSONObject block = new JSONObject();
    	buildBlockCommonAttr("grid", grid, block, exps);
    	//grid attrs
    	addAttribute(block, "cols", grid.getCols());
    	addAttribute(block, "hgap", grid.getHGap());
    	addAttribute(block, "vgap", grid.getVGap());
    	block.put("autolabel", grid.isAutoLabel());
    	//cells
    	List items = buildGridItems(grid.getCells(), exps);
    	// buildGridItems returns a plain List, so its objects are copied one by one into a
    	// JSONArray in the same order.
    	JSONArray itemArray = new JSONArray();
    	for(int i = 0; i < items.size(); i++){
    	    itemArray.put(items.get(i));
    	}
    	block.put("items", itemArray);
    	return block;
    }
    
    /**
     * Maps each cell to a JSON object by its runtime type; cells of any other type are skipped, so
     * the result can be shorter than the input.
     */
    private List buildGridItems(List cells, JSONObject exps)
    	throws JSONException{
    	Iterator it = cells.iterator();
    	List items = new ArrayList(cells.size());
    	while(it.hasNext()){
    	    Cell cell = (Cell)it.next();
    	    if(cell instanceof FieldCell){
    		JSONObject obj = new JSONObject();
    		buildCellCommonAttr("field", cell, obj, exps);
    		addAttribute(obj,"name",((FieldCell)cell).getName());
    		Widget widget = ((FieldCell)cell).getWidget();
    		if(widget != null)
    		    obj.put("widget", buildWidget(widget,"grid"));
    		items.add(obj);
    	    }else if(cell instanceof SubformCell){
    		JSONObject obj = new JSONObject();
    		buildCellCommonAttr("subform", cell, obj, exps);
    		addAttribute(obj,"name",((SubformCell)cell).getName());
    		Widget widget = ((SubformCell)cell).getWidget();
    		if(widget != null)
    		    obj.put("widget", buildWidget(widget,"grid"));
    		items.add(obj);
    	    }else if(cell instanceof CellGroup){
    		JSONObject obj = new JSONObject();
    		buildCellCommonAttr("group", cell, obj, exps);
    		// A cell group wraps exactly one block; as with panels, that block must be a supported
    		// kind or get(0) on the empty array throws JSONException.
    		obj.put("item", buildBlocks(Collections.singletonList(((CellGroup)cell).getBlock()),exps).get(0));
    		items.add(obj);
    	    }else if(cell instanceof SpacerCell){
    		JSONObject obj = new JSONObject();
    		buildCellCommonAttr("spacer", cell, obj, exps);
    		items.add(obj);
    	    }else if(cell instanceof LabelCell){
    		JSONObject obj = new JSONObject();
    		buildCellCommonAttr("label", cell, obj, exps);
    		// A label cell holds only common attributes plus the name of the cell it labels.
    		addAttribute(obj,"for",((LabelCell)cell).getLabelFor());
    		items.add(obj);
    	    }
    	}
    	return items;
    }
    
    /**
     * Shared by every cell kind: type, style, rowspan, colspan, label and mark, each passed
     * through addAttribute or addStyle so empty values are dropped.
     */
    private void buildCellCommonAttr(String type, Cell cell, JSONObject obj,JSONObject exps)
    throws JSONException{
	obj.put("type", type);
	//style
	addStyle(obj, "style", cell.getStyle());
	//attributes
	addAttribute(obj, "rowspan", cell.getRowspan());
	addAttribute(obj, "colspan", cell.getColspan());
	addAttribute(obj, "label", cell.getLabel());
	addAttribute(obj, "mark", cell.getMark());
    }

    /**
     * Regions go under "items" as an object keyed by position, not as an array, and only the
     * regions that are set get a key; an empty border gives an empty object.
     */
    private JSONObject buildBorder(Border border, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();
	buildBlockCommonAttr("border", border, block, exps);
	// regions
	JSONObject items = new JSONObject();
	block.put("items", items);
	if (border.getNorth() != null) {
	    items.put("north", buildBorderRegion(border.getNorth(), exps));
	}
	if (border.getSouth() != null) {
	    items.put("south", buildBorderRegion(border.getSouth(), exps));
	}
	if (border.getCenter() != null) {
	    items.put("center", buildBorderRegion(border.getCenter(), exps));
	}
	if (border.getEast() != null) {
	    items.put("east", buildBorderRegion(border.getEast(), exps));
	}
	if (border.getWest() != null) {
	    items.put("west", buildBorderRegion(border.getWest(), exps));
	}
	return block;
    }

    /**
     * A region holds its style and its built block; a null from buildBlock leaves "item" out.
     */
    private JSONObject buildBorderRegion(BorderRegion br, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();
	block.put("style", br.getStyle());
	block.put("item", buildBlock(br.getBlock(), exps));
	return block;
    }

    /**
     * Each column's hidden expression is written twice: as a string on the item, and compiled into
     * the shared expressions object so consumers can look it up by that same text.
     */
    private JSONObject buildHBox(HBox box, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();
	// attributes
	addAttribute(block, "gap", box.getGap());
	// The gap is added before the common attributes, which changes only the key order in the
	// output.
	buildBlockCommonAttr("hbox", box, block, exps);
	// items
	JSONArray items = new JSONArray();
	List cols = box.getColumns();
	for (int i = 0; i < cols.size(); i++) {
	    HBoxColumn bc = (HBoxColumn) cols.get(i);
	    JSONObject item = new JSONObject();
	    addAttribute(item, "hidden", bc.getHidden());
	    // addExpression ignores null and already-registered text, so a hidden condition shared by
	    // many columns is compiled only once.
	    addExpression(exps, bc.getHidden());
	    item.put("item", buildBlock(bc.getBlock(), exps));
	    items.put(item);
	}
	block.put("items", items);
	return block;
    }

    /**
     * Same layout as buildHBox, using rows instead of columns.
     */
    private JSONObject buildVBox(VBox box, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();
	addAttribute(block, "gap", box.getGap());
	buildBlockCommonAttr("vbox", box, block, exps);
	JSONArray items = new JSONArray();
	List cols = box.getRows();
	for (int i = 0; i < cols.size(); i++) {
	    VBoxRow bc = (VBoxRow) cols.get(i);
	    JSONObject item = new JSONObject();
	    addAttribute(item, "hidden", bc.getHidden());
	    addExpression(exps, bc.getHidden());
	    item.put("item", buildBlock(bc.getBlock(), exps));
	    items.put(item);
	}
	block.put("items", items);
	return block;
    }

    /**
     * Flow items follow the same hidden-and-block pattern as box columns, with horizontal and
     * vertical gaps on the container.
     */
    private JSONObject buildFlow(Flow flow, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();
	addAttribute(block, "hgap", flow.getHGap());
	addAttribute(block, "vgap", flow.getVGap());
	// The type key written here is "hbox".
	buildBlockCommonAttr("hbox", flow, block, exps);
	JSONArray items = new JSONArray();
	List cols = flow.getItems();
	for (int i = 0; i < cols.size(); i++) {
	    FlowItem fi = (FlowItem) cols.get(i);
	    JSONObject item = new JSONObject();
	    addAttribute(item, "hidden", fi.getHidden());
	    addExpression(exps, fi.getHidden());
	    item.put("item", buildBlock(fi.getBlock(), exps));
	    items.put(item);
	}
	block.put("items", items);
	return block;
    }

    /**
     * Container-level flex options are written first, then each item's own flex settings, its
     * hidden condition and its block.
     */
    private JSONObject buildFlex(Flex flex, JSONObject exps)
	    throws JSONException {
	JSONObject block = new JSONObject();

	// flex parameters
	addAttribute(block, "align", flex.getAlign());
	addAttribute(block, "direction", flex.getDirection());
	addAttribute(block, "justify", flex.getJustify());
	addAttribute(block, "wrap", flex.getWrap());

	// The type key written here is "hbox" as well.
	buildBlockCommonAttr("hbox", flex, block, exps);
	JSONArray items = new JSONArray();
	List cols = flex.getItems();
	for (int i = 0; i < cols.size(); i++) {
	    FlexItem fi = (FlexItem) cols.get(i);
	    JSONObject item = new JSONObject();
	    addAttribute(item, "align", fi.getAlign());
	    addAttribute(item, "basis", fi.getBasis());
	    addAttribute(item, "grow", fi.getGrow());
	    addAttribute(item, "order", fi.getOrder());
	    addAttribute(item, "shrink", fi.getShrink());
	    addAttribute(item, "hidden", fi.getHidden());
	    addExpression(exps, fi.getHidden());

	    item.put("item", buildBlock(fi.getBlock(), exps));
	    items.put(item);
	}
	block.put("items", items);
	return block;
    }

    /**
     * The block argument records which kind of container holds the widget: "field", "table" or
     * "grid".
     */
    private JSONObject buildWidget(Widget widget, String block)
	    throws JSONException {
	JSONObject widgetObj = new JSONObject();
	widgetObj.put("type", widget.getType());
	widgetObj.put("block", block);

	Iterator it = widget.getParams().keySet().iterator();
	JSONObject params = new JSONObject();
	widgetObj.put(PARAMS, params);
	while (it.hasNext()) {
	    String name = (String) it.next();
	    // Every parameter value is stored through toString(), so numbers or other objects reach
	    // the JSON as strings.
	    params.put(name, widget.getParams().get(name).toString());
	}
	return widgetObj;
    }

    /**
     * A null or empty map adds nothing; otherwise each entry is copied into a nested object stored
     * under the given name.
     */
    private void addStyle(JSONObject obj, String name, Map<String, String> value)
	    throws JSONException {
	if (value == null || value.size() == 0)
	    return;
	JSONObject st = new JSONObject();
	Iterator it = value.keySet().iterator();
	while (it.hasNext()) {
	    String k = (String) it.next();
	    Object v = value.get(k);
	    st.put(k, v);
	}
	obj.put(name, st);
    }

    /**
     * Skips null and empty strings, so optional text attributes do not show up as blank keys.
     */
    private void addAttribute(JSONObject obj, String name, String value)
	    throws JSONException {
	if (value == null || value.length() == 0)
	    return;
	obj.put(name, value);
    }

    /**
     * The int overload always writes the value, including 0.
     */
    private void addAttribute(JSONObject obj, String name, int value)
	    throws JSONException {
	obj.put(name, value);
    }

    /**
     * Leaves out a zero value unless zeroAdd is true; any non-zero value is always written.
     */
    private void addAttribute(JSONObject obj, String name, int value,
	    boolean zeroAdd) throws JSONException {
	if (value == 0 && !zeroAdd)
	    return;
	obj.put(name, value);
    }

    /**
     * The expressions object doubles as a cache keyed by source text: null is ignored, and text
     * already present is not parsed again.
     */
    private void addExpression(JSONObject exps, String exp)
	    throws JSONException {
	if (exp == null || exps.has(exp))
	    return;
	JSONObject expObj = buildExpression(exp);
	exps.put(exp, expObj);
    }

    private JSONObject buildExpression(String exp) throws JSONException {
	try {
	    // Any exception from parsing, checked or unchecked, is turned into a JSONException that
	    // carries the expression text, so it travels up through the builders like any other JSON
	    // error.
	    return ExpressionJSONFormat.buildJsonObject(exp);
	} catch (Exception e) {
	    throw new JSONException("Parse expression [" + exp + "] :"
		    + e.getMessage());
	}
    }
}
