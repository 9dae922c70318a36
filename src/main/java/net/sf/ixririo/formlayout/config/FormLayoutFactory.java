/*
 * Turns form-layout XML into FormLayoutDefinition objects keyed by layout id. A single static
 * DocumentBuilder, created from a schema path by ConfigurationFactory, is shared by all callers,
 * and each parse holds its lock. The Document overload treats each root child element as one
 * layout. Each layout's block children become panels, and parseBlock sends every element to a
 * parser chosen by its tag name. Those parsers call back into parseBlock, parseBlocks and
 * parseLabelBlocks, so blocks can nest to any depth, and parseBlock then adds the mark, style and
 * caption settings that all blocks share.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import net.sf.ixririo.config.ConfigurationFactory;
import net.sf.ixririo.util.FormUtils;
import net.sf.ixririo.util.I18NTexts;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class FormLayoutFactory {
    /**
     * Tag and attribute names read from the layout XML. Some values are shared on purpose:
     * FIELD/BLOCK_FIELD and SUBFORM/BLOCK_SUBFORM are the same string, so one element name means a
     * block where a block is expected and a cell or column inside a grid or table.
     */
    public static final String LAYOUTS = "form-layouts";
    public static final String LAYOUT = "form-layout";
    public static final String ID = "id";
    public static final String PANEL="panel";
    public static final String NAME = "name";

    public static final String CAPTION = "caption";

    public static final String LABEL = "label";

    public static final String TEXT = "text";

    public static final String FORMAT = "format";

    public static final String FORM = "form";

    public static final String TYPE = "type";

    public static final String ITEMS= "items";

    public static final String ITEM = "item";

    public static final String GROUP = "group";

    public static final String FIELD = "field";
    
    public static final String KEYFIELD="keyfield";
    
    public static final String LEAFFIELD="leaffield";
    
    public static final String LEAFVALUE="leafvalue";

    public static final String SUBFORM="subform";

    public static final String SPACER = "spacer";

    public static final String WIDGET = "widget";

    public static final String PARAM = "param";

    public static final String STYLE = "style";

    public static final String COLS = "cols";

    public static final String ROWSPAN = "rowspan";

    public static final String COLSPAN = "colspan";

    public static final String VALUE = "value";

    public static final String MARK = "mark";

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";
    
	public static final String AUTOLABEL = "autolabel";
	
	public static final String FOR    = "for";
    
    //Table
    public static final String SELECTOR = "selector";
    
    public static final String COL = "col";
    
    public static final String ROW = "row";
    
    /**
     * Read on each wrapper element of hbox, vbox, flow and flex items through getAttribute, so an
     * empty value counts as absent.
     */
    public static final String HIDDEN = "hidden";
    
    /**
     * Gap between hbox columns or vbox rows, parsed as a short.
     */
    public static final String GAP ="gap";
    
    public static final String VGAP = "vgap";
    
    public static final String HGAP = "hgap";
    

    /**
     * Flex container attributes; their values are kept as written strings.
     */
    public static final String DIRECTION = "direction";
    
    public static final String WRAP = "wrap";
    
    public static final String JUSTIFY = "justify";
    
    public static final String ALIGN = "align";
    
    /**
     * Flex item attributes; basis stays a string, while grow, shrink and order are parsed as
     * shorts.
     */
    public static final String BASIS = "basis";
    
    public static final String GROW = "grow";
    
    public static final String SHRINK = "shrink";
    
    public static final String ORDER = "order";
	
	
    public static final String BLOCK = "block";
    
    /**
     * Region element names inside a border block; each one chooses which BorderDefinition slot a
     * region fills.
     */
    public static final String NORTH = "north";
    
    public static final String SOUTH = "south";
    
    public static final String CENTER = "center";
    
    public static final String WEST ="west";
    
    public static final String EAST ="east";


    /**
     * Block element names handled by parseBlock; an element whose tag matches none of them yields
     * no block.
     */
    public static final String BLOCK_BORDER ="border";
    
    public static final String BLOCK_GRID="grid";
    
    public static final String BLOCK_FLOW = "flow";
    
    public static final String BLOCK_FLEX = "flex";
    
    public static final String BLOCK_TREE = "tree";
    
    public static final String BLOCK_TABLE = "table";
    
    public static final String BLOCK_TREETABLE = "treetable";
    
    public static final String BLOCK_TABFOLDER = "tabfolder";
    
    public static final String BLOCK_HBOX="hbox";
    
    public static final String BLOCK_VBOX = "vbox";

    public static final String BLOCK_FIELD = "field";

    public static final String BLOCK_SUBFORM = "subform";

    public static final String MEDIA = "media";

    /**
     * One builder shared by every instance and thread; parseFormLayout(InputSource) synchronizes
     * on it for the whole parse and conversion.
     */
    private static DocumentBuilder _documentBuilder = null;

    private static String XSD_FILE = "/META-INF/xmlform-form-layout-1.0.xsd";

    static {
        // If the builder cannot be created, class initialization fails, so every later use of this
        // class fails as well.
        try {
            _documentBuilder=ConfigurationFactory.newDocumentBuilder(XSD_FILE);
        }catch(Exception e){                        
            throw new IllegalStateException(e.getLocalizedMessage(),e);
        }

    }

    /**
     * Holds the builder lock during both the DOM parse and the conversion to definitions. Every
     * failure, including a missing root panel, reaches the caller wrapped in a plain Exception
     * whose cause is the original.
     */
    public Map<String,FormLayoutDefinition> parseFormLayout(InputSource is)throws Exception   {   
        try {
            synchronized (_documentBuilder) {
                Document doc = _documentBuilder.parse(is);
                return parseFormLayout(doc);
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Text and comment nodes between layouts are skipped, and each element child counts as a
     * layout whatever its tag. Two layouts with the same id leave only the later one in the map.
     */
    public Map<String,FormLayoutDefinition> parseFormLayout(Document dom) throws Exception {
        Element root = dom.getDocumentElement();
        Node child=root.getFirstChild();
        Map<String,FormLayoutDefinition> layouts = new HashMap();
        for (;child!=null;child=child.getNextSibling()){
            if (child.getNodeType()==Node.ELEMENT_NODE){
                Element layoutElem=(Element)child;
                FormLayoutDefinition layout=parseFormLayout(layoutElem);
                layouts.put(layout.getId(),layout);
            }
        }
        return layouts;
    }

    /**
     * The form attribute must match the form of one of the panels parsed here. For example,
     * form="main" requires a child panel with form="main"; otherwise the layout is rejected with
     * an exception naming that value.
     */
    private static FormLayoutDefinition parseFormLayout(Element layoutElem) throws Exception{
        FormLayoutDefinition layout = new FormLayoutDefinition();
        layout.setId(layoutElem.getAttribute(ID));
        layout.setName(parseI18NTexts(layoutElem,NAME));
        layout.setPanels(parseFormPanels(layoutElem));

        String rootForm=layoutElem.getAttribute(FORM);
        PanelDefinition rootPanel=layout.getPanels().get(rootForm);
        if (rootPanel==null){
            throw new Exception("Not found root form layout: "+rootForm);
        }
        
        layout.setForm(rootForm);

        return layout;
    }
    /**
     * Non-block children such as name produce no block and are dropped. Every block child of a
     * layout must be a panel, or the cast fails with ClassCastException. Panels that share a form
     * value overwrite each other, and the last one wins.
     */
    private static Map parseFormPanels(final Element root) throws SAXParseException {
        Map panels = new HashMap();
		
		
        for (Iterator it=parseBlocks(root).iterator();it.hasNext();){
            PanelDefinition panel=(PanelDefinition)it.next();
            panels.put(panel.getForm(),panel);
        }
        return panels;
    }    
	
    /**
     * A panel keeps only its first recognized block child; any later ones are parsed and then
     * discarded. Being a block itself, the panel also gets mark, style and caption from parseBlock
     * after this returns.
     */
    private static PanelDefinition parseFormPanel(final Element panelEle) throws SAXParseException{
        PanelDefinition panel = new PanelDefinition();
        panel.setForm(panelEle.getAttribute(FORM));
		List blocks =parseBlocks(panelEle);
		if (blocks.size()>0){
			panel.setBlock((BlockDefinition) blocks.get(0));
		}
		
        return panel;
    }

    private static LabelBlock parseLabelBlocks(Element parentEle) throws SAXParseException{
        return parseLabelBlocks(parentEle,LABEL);
    }
    /**
     * Splits the children into label texts and content blocks. If several label elements appear,
     * the last one wins. Unrecognized tags are dropped. The label is never null: an absent label
     * becomes an empty I18NTexts.
     */
    private static LabelBlock parseLabelBlocks(Element parentEle,String labelTag) throws SAXParseException{
        Node child=parentEle.getFirstChild();
        List blocks = new ArrayList();
        I18NTexts label = null;
        for (;child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element blockEle=(Element)child;
            if (blockEle.getTagName().equals(labelTag)){
                label = FormUtils.parseI18NTexts(blockEle);
            }else {                        
                BlockDefinition b=parseBlock(blockEle);
                if (b!=null) blocks.add(b);
            }
        }

        return new LabelBlock(label==null? new I18NTexts() : label,blocks);
    }
    /**
     * Keeps document order. Elements that parseBlock does not recognize, such as caption, name or
     * label, are left out rather than added as nulls.
     */
    private static List parseBlocks(Element parentEle) throws SAXParseException{
        Node child=parentEle.getFirstChild();
        List blocks = new ArrayList();

        for (;child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element blockEle=(Element)child;
            BlockDefinition b=parseBlock(blockEle);
            if (b!=null) blocks.add(b);
        }
        return blocks;
    }    
    /**
     * A null element returns null, so callers can pass getFirstElemnt's result straight in. Shared
     * attributes are applied only to recognized blocks; an unknown tag returns null before
     * reaching them.
     */
    private static BlockDefinition parseBlock(Element blockElem) throws SAXParseException{
		if (blockElem==null) return null;
		BlockDefinition block = null;
        String tagName = blockElem.getTagName();
        
        if (PANEL.equals(tagName)){
        	block = parseFormPanel(blockElem);
        }else if (BLOCK_BORDER.equals(tagName)){
        	block = parseBorder(blockElem);
        }else if (BLOCK_GRID.equals(tagName)){
        	block = parseGrid(blockElem);
        }else if (BLOCK_FLOW.equals(tagName)){
        	block = parseFlow(blockElem);
        }else if (BLOCK_FLEX.equals(tagName)){
        	block = parseFlex(blockElem);
        }else if (BLOCK_HBOX.equals(tagName) || BLOCK_VBOX.equals(tagName)){
        	// hbox and vbox share one parser, which checks the tag again to choose between columns
        	// and rows.
        	block = parseBox(blockElem);
        }else if (BLOCK_TABLE.equals(tagName)){
        	block = parseTable(blockElem);
        }else if (BLOCK_TREETABLE.equals(tagName)){
        	block = parseTreeTable(blockElem);
        }else if (BLOCK_TABFOLDER.equals(tagName)){
        	block = parseTabfolder(blockElem);
        }else if (BLOCK_TREE.equals(tagName)){
        	block = parseTree(blockElem);
        }else if (BLOCK_FIELD.equals(tagName)){
        	block = parseFieldBlock(blockElem);
        } else if (BLOCK_SUBFORM.equals(tagName)) {
            block = parseSubformBlock(blockElem);
        }
        if (block==null) return null;
    	// Mark is set only when non-empty, so the block keeps its own default otherwise.
    	// parseCell, by contrast, always sets the mark.
    	String mark=blockElem.getAttribute(MARK);
		if (mark!=null && mark.length()>0){
    		block.setMark(mark);
    	}
    	String style=blockElem.getAttribute(STYLE);
		// Style is always set; a missing attribute gives an empty map, never null.
		block.setStyle(parseStyle(style));
		// The caption comes from the first direct caption child, or is empty texts if there is
		// none.
		block.setCaption(parseI18NTexts(blockElem,CAPTION));
    	
    	return block;
    }
    /**
     * A tree is built from attributes alone; apart from the caption handled by parseBlock, child
     * elements are ignored.
     */
    private static BlockDefinition parseTree(Element blockElem) {
    	TreeDefinition t = new TreeDefinition();
		t.setKeyfield(blockElem.getAttribute(KEYFIELD));
		t.setLeaffield(blockElem.getAttribute(LEAFFIELD));
		t.setLeafvalue(blockElem.getAttribute(LEAFVALUE));
		t.setSubform(blockElem.getAttribute(SUBFORM));
		return t;
	}

	/**
	 * Each non-caption child is one tab. Its label child gives the tab title, and its first
	 * recognized block gives the content.
	 */
	private static BlockDefinition parseTabfolder(Element blockElem) throws SAXParseException {
		
		TabFolderDefinition tf = new TabFolderDefinition();
		
		List items= new ArrayList();
		for (Node child=blockElem.getFirstChild();child!=null;child=child.getNextSibling()){
    		if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
    		Element itemEle=(Element)child;
    		if (CAPTION.equals(itemEle.getTagName())) continue;
    		LabelBlock lb=parseLabelBlocks(itemEle);
    		TabItemDefinition item = new TabItemDefinition();
    		// Each tab element must hold at least one recognized block; an empty list makes get(0)
    		// throw IndexOutOfBoundsException. Any blocks after the first are ignored.
    		item.setBlock((BlockDefinition)lb.getBlocks().get(0));
    		item.setLabel(lb.getLabel());
			items.add(item);
    	}
		
		tf.setItems(items);
		
		return tf;
	}

	private static BlockDefinition parseTable(Element blockElem) throws SAXParseException {
    	TableDefinition tab = new TableDefinition();
		tab.setSelector(blockElem.getAttribute(SELECTOR));
        // parseColumns visits every child, including caption, but parseColumn returns null for
        // caption, so it adds no column.
        tab.setColumns(parseColumns(blockElem));
		return tab;
	}
    /**
     * Combines the tree's key, leaf and subform attributes with the same column parsing that plain
     * tables use.
     */
    private static BlockDefinition parseTreeTable(Element blockElem) throws SAXParseException {
            TreeTableDefinition tab = new TreeTableDefinition();
    		tab.setKeyfield(blockElem.getAttribute(KEYFIELD));
    		tab.setSubform(blockElem.getAttribute(SUBFORM));
    		tab.setLeaffield(blockElem.getAttribute(LEAFFIELD));
    		tab.setLeafvalue(blockElem.getAttribute(LEAFVALUE));
            tab.setColumns(parseColumns(blockElem));
    		return tab;
    	}

	/**
	 * The widget comes either from a widget attribute or from a nested widget element, which takes
	 * precedence (see parseWidget).
	 */
	private static BlockDefinition parseFieldBlock(Element blockElem) {
		FieldBlockDefinition fb = new FieldBlockDefinition();
		fb.setName(blockElem.getAttribute(NAME));
		fb.setWidget(parseWidget(blockElem));
		return fb;
	}
    /**
     * Only the name is read; children other than caption are ignored.
     */
    private static BlockDefinition parseSubformBlock(Element blockElem) {
        SubformBlockDefinition sb = new SubformBlockDefinition();
        sb.setName(blockElem.getAttribute(NAME));
        return sb;
    }
    /**
     * Called again for each group column, so column groups can nest. Unrecognized tags are
     * skipped.
     */
    private static List parseColumns(Element parentEle) throws SAXParseException{
        List columns = new ArrayList();
        for (Node child=parentEle.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element colEle=(Element)child;
            ColumnDefinition c= parseColumn(colEle);
            if (c!=null) columns.add(c);
        }

        return columns;
    }
    /**
     * Field, subform and group columns each take their label from the first direct label child.
     * Any other tag returns null and no shared attributes are read.
     */
    private static ColumnDefinition parseColumn(Element colEle) throws SAXParseException {        
        String tagName=colEle.getTagName();
        ColumnDefinition col=null;

        if (FIELD.equals(tagName)){
            FieldColumnDefinition fcol = new FieldColumnDefinition();
            fcol.setLabel(parseI18NTexts(colEle,LABEL));
            col = fcol;
            fcol.setName(colEle.getAttribute(NAME));
            fcol.setWidget(parseWidget(colEle));
        }else if (SUBFORM.equals(tagName)){
            SubformColumnDefinition scol = new SubformColumnDefinition();
            scol.setLabel(parseI18NTexts(colEle,LABEL));
            col = scol;
            scol.setName(colEle.getAttribute(NAME));
            scol.setWidget(parseWidget(colEle));
        }else if (GROUP.equals(tagName)){
            ColumnGroupDefinition gcol = new ColumnGroupDefinition();
            gcol.setLabel(parseI18NTexts(colEle,LABEL));
            col = gcol;
            gcol.setColumns(parseColumns(colEle));
        }
        if (col!=null){
            col.setStyle(parseStyle(colEle.getAttribute(STYLE)));
            // Width is read whenever the attribute exists, even if it is empty. A value such as
            // "120" becomes 120, while an empty or non-numeric value throws NumberFormatException.
            if (colEle.hasAttribute(WIDTH)){
                col.setWidth(Integer.parseInt(colEle.getAttribute(WIDTH)));
            }
        }

        return col;
    }
    
    private static BlockDefinition parseBox(Element blockElem) throws SAXParseException {
        String tagName=blockElem.getTagName();
        String gap=blockElem.getAttribute(GAP);
        if (BLOCK_HBOX.equals(tagName)){
            HBoxDefinition h = new HBoxDefinition();
            // An empty or missing gap leaves the default; a value such as "4" is parsed as the
            // short 4.
            if (gap!=null && gap.length()>0){
            	h.setGap(Short.parseShort(gap));
            }
            List columns = new ArrayList();
            // Each child but the caption is a wrapper whose first non-label element is the block. A
            // wrapper without one still adds a column, with a null block.
            for (Node child=blockElem.getFirstChild();child!=null;child=child.getNextSibling()){
                if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
                Element colEle=(Element)child;
                if (CAPTION.equals(colEle.getTagName())) continue;
                HBoxColumnDefinition hc = new HBoxColumnDefinition();
                hc.setHidden(getAttribute(colEle,HIDDEN));
                Element itemEle=getFirstElemnt(colEle);
                hc.setBlock(parseBlock(itemEle));
                columns.add(hc);
            }
            h.setColumns(columns);
            return h;
            
        }
        // The vbox path mirrors the hbox loop, with each wrapper becoming a row instead of a
        // column.
        VBoxDefinition v = new VBoxDefinition();
        if (gap!=null && gap.length()>0){
        	v.setGap(Short.parseShort(gap));
        }
        List rows = new ArrayList();
        for (Node child=blockElem.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element colEle=(Element)child;
            if (CAPTION.equals(colEle.getTagName())) continue;
            VBoxRowDefinition hc = new VBoxRowDefinition();
            hc.setHidden(getAttribute(colEle,HIDDEN));
            Element itemEle=getFirstElemnt(colEle);
            hc.setBlock(parseBlock(itemEle));
            rows.add(hc);
        }
        v.setRows(rows);
        return v;
    }

	/**
	 * hgap and vgap are optional shorts. Each non-caption child is a wrapper whose first non-label
	 * element is the item's block, or null if there is none.
	 */
	private static FlowDefinition parseFlow(Element blockElem) throws SAXParseException {
		FlowDefinition flow = new FlowDefinition();
		String hgap=blockElem.getAttribute(HGAP);
        if (hgap!=null && hgap.length()>0){
        	flow.setHGap(Short.parseShort(hgap));
        }
        String vgap=blockElem.getAttribute(VGAP);
        if (vgap!=null && vgap.length()>0){
        	flow.setVGap(Short.parseShort(vgap));
        }
        List items = new ArrayList();
        for (Node child=blockElem.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element colEle=(Element)child;
            if (CAPTION.equals(colEle.getTagName())) continue;
            FlowItemDefinition hc = new FlowItemDefinition();
            hc.setHidden(getAttribute(colEle,HIDDEN));
            Element itemEle=getFirstElemnt(colEle);
            hc.setBlock(parseBlock(itemEle));
            items.add(hc);
        }
        flow.setItems(items);
        return flow;
	}
    /**
     * Container attributes are stored only when non-empty, so unset ones keep the definition's
     * defaults.
     */
    private static FlexDefinition parseFlex(Element blockElem) throws SAXParseException {
        FlexDefinition flex = new FlexDefinition();
        String direction=blockElem.getAttribute(DIRECTION);
        if (direction!=null && direction.length()>0){
        	flex.setDirection(direction);
        }
        String wrap=blockElem.getAttribute(WRAP);
        if (wrap!=null && wrap.length()>0){
        	flex.setWrap(wrap);
        }
        String justify=blockElem.getAttribute(JUSTIFY);
        if (justify!=null && justify.length()>0){
        	flex.setJustify(justify);
        }
        String align=blockElem.getAttribute(ALIGN);
        if (align!=null && align.length()>0){
        	flex.setAlign(align);
        }

        List items = new ArrayList();
        for (Node child=blockElem.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element colEle=(Element)child;
            if (CAPTION.equals(colEle.getTagName())) continue;
            FlexItemDefinition hc = new FlexItemDefinition();
            
            String itemAlign=colEle.getAttribute(ALIGN);
            if (itemAlign!=null && itemAlign.length()>0){
            	hc.setAlign(itemAlign);
            }
            
            String basis=colEle.getAttribute(BASIS);
            if (basis!=null && basis.length()>0){
            	hc.setBasis(basis);
            }
            
            // For example, grow="2" becomes 2. A non-numeric value throws NumberFormatException,
            // while basis above accepts any text, such as values with units.
            String grow=colEle.getAttribute(GROW);
            if (grow!=null && grow.length()>0){
            	hc.setGrow(Short.parseShort(grow));
            }
            
            String shrink=colEle.getAttribute(SHRINK);
            if (shrink!=null && shrink.length()>0){
            	hc.setShrink(Short.parseShort(shrink));
            }
            
            String order=colEle.getAttribute(ORDER);
            if (order!=null && order.length()>0){
            	hc.setOrder(Short.parseShort(order));
            }
            
            hc.setHidden(getAttribute(colEle,HIDDEN));
            // Same wrapper rule as the box and flow items: the first non-label child element is
            // the block, and a wrapper without one adds an item with a null block.
            Element itemEle=getFirstElemnt(colEle);
            hc.setBlock(parseBlock(itemEle));
            items.add(hc);
        }
        flex.setItems(items);
        return flex;
    }

    /**
     * Grid cells are the direct children; the cols attribute is required and must be an integer.
     */
    private static BlockDefinition parseGrid(Element blockElem)throws SAXParseException{
    	GridDefinition grid = new GridDefinition();
    	String cols=blockElem.getAttribute(COLS);
        // An empty or missing cols fails with a SAXParseException naming the attribute; a
        // non-numeric value still reaches parseInt and throws NumberFormatException.
        checkAttribute(blockElem.getTagName(),COLS,cols);
        grid.setCols(Integer.parseInt(cols));
        grid.setCells(parseCells(blockElem,true));
        String sl=getAttribute(blockElem,AUTOLABEL);
        // Autolabel defaults to true. A missing attribute gives null, which means true, and "true"
        // also means true. Any other text, including "false" or "TRUE", gives false, because
        // equals is case-sensitive.
        grid.setAutoLabel(sl==null || "true".equals(sl));
        String hgap=blockElem.getAttribute(HGAP);
        if (hgap!=null && hgap.length()>0){
        	grid.setHGap(Short.parseShort(hgap));
        }
        String vgap=blockElem.getAttribute(VGAP);
        if (vgap!=null && vgap.length()>0){
        	grid.setVGap(Short.parseShort(vgap));
        }
		return grid;
	}
	
	/**
	 * Keeps cell order; children that are not cell tags, such as caption, make parseCell return
	 * null and are skipped.
	 */
	private static List parseCells(Element parentEle, boolean requireRowCol) throws SAXParseException {
		List cells= new ArrayList();
		for (Node child=parentEle.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element elem=(Element)child;
            CellDefinition cell = parseCell(elem,requireRowCol);
            if (cell!=null) cells.add(cell);
        }		
		return cells;
	}
	/**
	 * The tag chooses the cell kind: field, subform, group, spacer or label. Any other tag returns
	 * null and no shared attributes are read.
	 */
	private static CellDefinition parseCell(Element cellEle, boolean requireRowCol) throws SAXParseException {
		String tagName = cellEle.getTagName();
		CellDefinition cell = null; 
    	if (FIELD.equals(tagName)){
    		FieldCellDefinition fcell= new FieldCellDefinition();
    		cell = fcell;
    		fcell.setName(cellEle.getAttribute(NAME));
			fcell.setWidget(parseWidget(cellEle));
    	}else if (SUBFORM.equals(tagName)){
    		SubformCellDefinition scell = new SubformCellDefinition();
            cell = scell;
    		scell.setName(cellEle.getAttribute(NAME));
			scell.setWidget(parseWidget(cellEle));
    	}else if (GROUP.equals(tagName)){
    		CellGroupDefinition gcell = new CellGroupDefinition();
    		cell=gcell;
            // A group cell holds only its first recognized block child; if there is none, its
            // block stays unset.
            List items =parseBlocks(cellEle);
            if (items.size()>0){
	            gcell.setBlock((BlockDefinition)items.get(0));
            }
			
    	}else if (SPACER.equals(tagName)){
            SpacerCellDefinition scell = new SpacerCellDefinition();
            cell = scell;
            
    	}else if (LABEL.equals(tagName)){
            LabelCellDefinition lcell = new LabelCellDefinition();
            
            // DOM getAttribute returns an empty string for a missing attribute, so a label without
            // for gets an empty target rather than null.
            lcell.setLabelFor(cellEle.getAttribute(FOR));
            
            cell = lcell;
    	}        

        if (cell!=null){
            // Spans are set only when given; for example, colspan="2" makes the cell cover two
            // grid columns.
            String colspan=cellEle.getAttribute(COLSPAN);
            if (colspan!=null && colspan.length()>0){
                cell.setColspan(Integer.parseInt(colspan));
            }
            String rowspan=cellEle.getAttribute(ROWSPAN);
            if (rowspan!=null && rowspan.length()>0){
                cell.setRowspan(Integer.parseInt(rowspan));
            }
            String style=cellEle.getAttribute(STYLE);
            cell.setStyle(parseStyle(style));
            // Unlike parseBlock, the mark is always set, even when it is empty.
            cell.setMark(cellEle.getAttribute(MARK));

            // A label cell's texts come from its own element; every other cell reads a nested
            // label child.
            if (cell instanceof LabelCellDefinition){
                cell.setLabel(FormUtils.parseI18NTexts(cellEle));
            }else{
                cell.setLabel(parseI18NTexts(cellEle,LABEL));
            }
        }
        return cell;

    }
    /**
     * Accepts a JSON object body with or without braces. For example, "color":"red","width":10 is
     * wrapped to {"color":"red","width":10} and gives color=red and width=10, both as strings. A
     * null or empty style returns a fresh empty map, and any parse error becomes a
     * SAXParseException that carries only the message.
     */
    private static Map<String, String> parseStyle(String style) throws SAXParseException {
    	
        if (style==null || style.length()==0) return new HashMap();
    	
    	Map<String,String> map = new HashMap();
    	try{
    		if (!style.startsWith("{")){
    			style="{"+style+"}";
    		}
    		JSONObject obj=new JSONObject(style);
    		for (Iterator it=obj.keys();it.hasNext();){
    			String key=(String)it.next();
    			// toString turns numbers, booleans and nested objects into text, so every value in
    			// the map is a String.
    			map.put(key,obj.get(key).toString());
    		}
    		return map;
    	}catch(Exception e){
    		
    		throw new SAXParseException(e.getLocalizedMessage(),null);
    	}
	}
    /**
     * Searches direct children only, not deeper descendants, and returns the first match. If there
     * is none, the result is empty texts, never null.
     */
    private static I18NTexts parseI18NTexts(Element parentElement,String tagName){
        for (Node child=parentElement.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element elem=(Element)child;
            if (tagName.equals(elem.getTagName())) return FormUtils.parseI18NTexts(elem);
        }
        return new I18NTexts();
    }   
    /**
     * Each child element is a region, and its tag chooses the slot. A region whose first non-label
     * child is not a recognized block is skipped entirely. An unknown region tag is parsed but not
     * stored. A repeated region tag replaces the earlier one.
     */
    private static BlockDefinition parseBorder(Element blockElem) throws SAXParseException {
        BorderDefinition border = new BorderDefinition();
    	for (Node child=blockElem.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element elem=(Element)child;
            BlockDefinition childBlock=parseBlock(getFirstElemnt(elem));
            if (childBlock!=null){            	
                String tagName=elem.getTagName();
                BorderRegionDefinition br = parseBorderRegion(elem);
                br.setBlock(childBlock);
                if ( CENTER.equals(tagName) ){
                	border.setCenter(br);
                }else if ( NORTH.equals(tagName) ){
                	border.setNorth(br);
                }else if ( SOUTH.equals(tagName) ){
                	border.setSouth(br);
                }else if ( EAST.equals(tagName) ){
                	border.setEast(br);
                }else if ( WEST.equals(tagName) ){
                	border.setWest(br);
                }
            }
        }		
		return border;
    }
    private static BorderRegionDefinition parseBorderRegion(Element ele) throws SAXParseException{
    	// getAttribute turns an empty style into null, which parseStyle maps to an empty map.
    	String value=getAttribute(ele,STYLE);
    	BorderRegionDefinition br= new BorderRegionDefinition();
    	br.setStyle(parseStyle(value));
		return br;
    }
    /**
     * A widget attribute sets only the type. The first widget child element then replaces it
     * completely, taking its type from the child's type attribute and one parameter per element
     * child, stored as name to value. With neither present, the result is null.
     */
    private static WidgetDefinition parseWidget(Element parentElement){
        String widgetName=parentElement.getAttribute(WIDGET);
        WidgetDefinition widget=null;
        if (widgetName.length()>0){
            widget = new WidgetDefinition();
            widget.setType(widgetName);
        }
        for (Node child=parentElement.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element elem=(Element)child;
            if ( WIDGET.equals(elem.getTagName()) ) {
                widget = new WidgetDefinition();
                widget.setType(elem.getAttribute(TYPE));
                for (Node pNode=elem.getFirstChild();pNode!=null;pNode=pNode.getNextSibling()){
                    if (pNode.getNodeType()!=Node.ELEMENT_NODE) continue;
                    Element pElem=(Element)pNode;
                    // Parameters with the same name overwrite each other, and the later one wins.
                    widget.getParams().put(pElem.getAttribute(NAME),pElem.getAttribute(VALUE));
                }

                return widget;
            }
        }

        return widget;
    }
    /**
     * Skips label elements so that a wrapper's title is never taken as its content; returns null
     * when no other element child exists.
     */
    private static Element getFirstElemnt(Element parentElem) {
    	for (Node child=parentElem.getFirstChild();child!=null;child=child.getNextSibling()){
            if (child.getNodeType()!=Node.ELEMENT_NODE) continue;
            Element elem=(Element)child;
            if ( !LABEL.equals(elem.getTagName()) ) return elem;
        }
    	return null;
	}
    
    /**
     * Turns an empty value into null, so callers can test for presence with one null check.
     */
    private static String getAttribute(Element ele,String name){
    	String value=ele.getAttribute(name);
    	if (value==null || value.length()==0) return null;
    	return value;
    }
    
    private static void checkAttribute(String tagName, String attrName, String attrValue) throws SAXParseException{
        if (attrValue==null || attrValue.length()==0){
            // The exception carries empty public and system ids and line and column 0, so it
            // points to no location in the document.
            throw new SAXParseException("Attribute '"+attrName+"' must appear on element '"+tagName+"'","","",0,0);
        }
    }
    /**
     * Pairs a label with the blocks beside it, as returned by parseLabelBlocks; the label is never
     * null when built there.
     */
    private static class LabelBlock{
        I18NTexts label;
        List blocks;

        public LabelBlock(I18NTexts label, List block) {
            this.label = label;
            blocks = block;
        }

        public I18NTexts getLabel() {
            return label;
        }

        public List getBlocks() {
            return blocks;
        }
    }
}
