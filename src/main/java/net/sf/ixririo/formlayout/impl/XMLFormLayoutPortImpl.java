/*
 * Builds locale-specific form layouts from the definitions a LayoutProvider returns, caches them
 * by id and locale, and runs each result through an optional chain of LayoutAdapters.
 * getFormLayout checks the id, then createOrGetFormLayout either rewraps a cached layout or walks
 * the FormLayoutDefinition tree. In that walk, buildBlock dispatches on each definition's type to
 * builders for borders, grids, tables, trees, tab folders, boxes, flows and flex containers, which
 * recurse through buildBlock, buildColumns, buildGridItems and buildWidget. Every component built
 * in one pass shares a single InnerModifiability whose flag is cleared once the tree is complete.
 * getFormLayouts only lists the provider's descriptors, ordered by priority.
 */
package net.sf.ixririo.formlayout.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.formlayout.LayoutDescriptor;
import net.sf.ixririo.formlayout.LayoutProvider;
import net.sf.ixririo.formlayout.XMLFormLayoutPort;
import net.sf.ixririo.formlayout.adapter.LayoutAdapteContext;
import net.sf.ixririo.formlayout.adapter.LayoutAdapter;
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
import net.sf.ixririo.formlayout.config.BlockDefinition;
import net.sf.ixririo.formlayout.config.BorderDefinition;
import net.sf.ixririo.formlayout.config.BorderRegionDefinition;
import net.sf.ixririo.formlayout.config.CellDefinition;
import net.sf.ixririo.formlayout.config.CellGroupDefinition;
import net.sf.ixririo.formlayout.config.ColumnDefinition;
import net.sf.ixririo.formlayout.config.ColumnGroupDefinition;
import net.sf.ixririo.formlayout.config.FieldBlockDefinition;
import net.sf.ixririo.formlayout.config.FieldCellDefinition;
import net.sf.ixririo.formlayout.config.FieldColumnDefinition;
import net.sf.ixririo.formlayout.config.FlexDefinition;
import net.sf.ixririo.formlayout.config.FlexItemDefinition;
import net.sf.ixririo.formlayout.config.FlowDefinition;
import net.sf.ixririo.formlayout.config.FlowItemDefinition;
import net.sf.ixririo.formlayout.config.FormLayoutDefinition;
import net.sf.ixririo.formlayout.config.GridDefinition;
import net.sf.ixririo.formlayout.config.HBoxColumnDefinition;
import net.sf.ixririo.formlayout.config.HBoxDefinition;
import net.sf.ixririo.formlayout.config.LabelCellDefinition;
import net.sf.ixririo.formlayout.config.PanelDefinition;
import net.sf.ixririo.formlayout.config.SpacerCellDefinition;
import net.sf.ixririo.formlayout.config.SubformBlockDefinition;
import net.sf.ixririo.formlayout.config.SubformCellDefinition;
import net.sf.ixririo.formlayout.config.SubformColumnDefinition;
import net.sf.ixririo.formlayout.config.TabFolderDefinition;
import net.sf.ixririo.formlayout.config.TabItemDefinition;
import net.sf.ixririo.formlayout.config.TableDefinition;
import net.sf.ixririo.formlayout.config.TreeDefinition;
import net.sf.ixririo.formlayout.config.TreeTableDefinition;
import net.sf.ixririo.formlayout.config.VBoxDefinition;
import net.sf.ixririo.formlayout.config.VBoxRowDefinition;
import net.sf.ixririo.formlayout.config.WidgetDefinition;
import net.sf.ixririo.util.Modifiability;

/**
 * Default implementation of layout provider port.
 * 
 * This class gurantees the layouts are immutable. The layouts are cached
 * internal. The external modification cannot impact the status of cached copy.
 * 
 */
public class XMLFormLayoutPortImpl implements XMLFormLayoutPort {

	/**
	 * Source of both descriptor lists and layout definitions; both getFormLayouts and a cache miss
	 * in createOrGetFormLayout throw IllegalStateException while it is null.
	 */
	private LayoutProvider _layoutProvider;

	/**
	 * Adapters applied in list order by adapte; null or empty means layouts are returned
	 * unchanged.
	 */
	private List<LayoutAdapter> _layoutAdapters;

	/**
	 * When false, newly built layouts are not stored; setCacheable(false) also empties the cache.
	 */
	private boolean _cacheable = true;

	/**
	 * Maps "id:locale" keys to fully built FormLayouts; a ConcurrentHashMap allows get and put
	 * from several threads without external locking.
	 */
	private Map _cachedLayouts = new ConcurrentHashMap();

	/**
	 * Orders descriptors by ascending priority: for priorities 3 and 1, compare returns 3 - 1 = 2,
	 * so the descriptor with priority 1 sorts first.
	 */
	private Comparator _layoutComparator = new Comparator() {

		public int compare(Object o1, Object o2) {
			LayoutDescriptor d1 = (LayoutDescriptor) o1;
			LayoutDescriptor d2 = (LayoutDescriptor) o2;
			return d1.getPriority() - d2.getPriority();
		}
	};

	/**
	 * Modifiability whose flag this class alone switches; objects holding it see true while a
	 * build fills them and false after the flag is cleared.
	 */
	private static class InnerModifiability implements Modifiability {

		/**
		 * Starts true so the builders can populate the tree, then set false once building is done.
		 */
		boolean modifiable = true;

		public boolean isModifiable() {
			return modifiable;
		}
	}

	/**
	 * Returns the flag whether support internal cache.
	 */
	public boolean isCacheable() {
		return _cacheable;
	}

	/**
	 * Turning caching off discards every cached layout at once; turning it back on starts from an
	 * empty cache.
	 */
	public void setCacheable(boolean cacheable) {
		_cacheable = cacheable;
		if (!cacheable) {
			_cachedLayouts.clear();
		}
	}

	public LayoutProvider getLayoutProvider() {
		return _layoutProvider;
	}

	public void setLayoutProvider(LayoutProvider _layoutProvider) {
		this._layoutProvider = _layoutProvider;
	}

	public List<LayoutAdapter> getLayoutAdapters() {
		return _layoutAdapters;
	}

	public void setLayoutAdapters(List<LayoutAdapter> layoutAdapters) {
		this._layoutAdapters = layoutAdapters;
	}

	/**
	 * Returns the provider's descriptors for a form as an array sorted by _layoutComparator.
	 */
	public LayoutDescriptor[] getFormLayouts(LocaleContext localeContext,
			String form) {
		if (_layoutProvider == null) {
			throw new IllegalStateException("LayoutProvider is null");
		}
		List descs = _layoutProvider.getFormLayouts(localeContext, form);
		// Collections.sort reorders the list the provider returned in place before it is copied
		// into the array.
		Collections.sort(descs, _layoutComparator);
		return (LayoutDescriptor[]) descs.toArray(new LayoutDescriptor[descs
				.size()]);
	}

	/**
	 * A null or empty id returns null without consulting the provider or the adapters.
	 */
	public FormLayout getFormLayout(LocaleContext localeContext, String id) {
		if (id == null || id.length() == 0) {
			return null;
		}
		// An id the provider does not know yields null here, and that null is still handed to the
		// adapters when any are set.
		FormLayout layout = createOrGetFormLayout(localeContext, id);
		return adapte(localeContext, layout);
	}

	/**
	 * Returns a fresh wrapper around the cached layout on a hit; on a miss builds the layout from
	 * the provider's definition, seals it, caches it if allowed and returns a fresh wrapper of it
	 * as well.
	 */
	private FormLayout createOrGetFormLayout(LocaleContext localeContext,
			String id) {
		// Each locale gets its own cache entry because captions and labels are resolved for it: id
		// "order" with locale en_US gives key "order:en_US".
		String cacheKey = id + ":" + localeContext.getLocale().toString();
		{
			FormLayout oldLayout = (FormLayout) _cachedLayouts.get(cacheKey);
			if (oldLayout != null) {
				// Callers receive a new FormLayout wrapper rather than the cached instance itself.
				return copyLayout(oldLayout);
			}
		}
		if (_layoutProvider == null) {
			throw new IllegalStateException("LayoutProvider is null");
		}
		FormLayoutDefinition def = _layoutProvider.getFormLayout(localeContext,
				id);
		// A missing definition is not cached, so the provider is asked again on the next call.
		if (def == null) {
			return null;
		}
		// One modifiability instance is passed to every component of this build so a single flag
		// change seals the whole tree.
		InnerModifiability innerModifiability = new InnerModifiability();
		FormLayout layout = new FormLayout(innerModifiability);
		Map pans = new HashMap();
		Map<String, PanelDefinition> panels = def.getPanels();
		// Panels are keyed by each built panel's getForm value, not by the key under which the
		// definition stored them; two panels reporting the same form keep only the last one.
		for (Iterator<String> pit = panels.keySet().iterator(); pit.hasNext();) {
			String form = pit.next();
			PanelDefinition pd = panels.get(form);
			Panel p = buildFormPanel(localeContext, innerModifiability, pd);
			pans.put(p.getForm(), p);
		}
		layout.setPanels(pans);
		layout.setForm(def.getForm());
		layout.setId(def.getId());
		// The layout name is resolved to text for the requested locale at build time.
		layout.setName(def.getName().getText(localeContext.getLocale()));
		// The flag is cleared only after every setter has run, so the tree is complete before it
		// is cached.
		innerModifiability.modifiable = false;
		if (_cacheable) {
			_cachedLayouts.put(cacheKey, layout);
		}
		return copyLayout(layout);
	}

	/**
	 * Builds a new sealed FormLayout carrying the source's form, id, name and panels map; the
	 * panels themselves are not rebuilt.
	 */
	private FormLayout copyLayout(FormLayout src) {
		InnerModifiability innerModifiability = new InnerModifiability();
		FormLayout layout = new FormLayout(innerModifiability);
		layout.setForm(src.getForm());
		layout.setId(src.getId());
		layout.setName(src.getName());
		layout.setPanels(src.getPanels());
		innerModifiability.modifiable = false;
		return layout;
	}

	/**
	 * Each adapter receives the previous adapter's output; a null result keeps the layout it was
	 * given. With adapters A returning L1 and B returning null, L1 is returned.
	 */
	private FormLayout adapte(final LocaleContext localeContext, FormLayout layout) {
		if (_layoutAdapters == null || _layoutAdapters.size() == 0) {
			return layout;
		}
		// The context handed to adapters exposes only the locale context of this request.
		LayoutAdapteContext ctx = new LayoutAdapteContext() {
			public LocaleContext getLocaleContext() {
				return localeContext;
			}
		};
		for (int i = 0; i < _layoutAdapters.size(); i++) {
			LayoutAdapter layoutAdapter = _layoutAdapters.get(i);
			FormLayout temp = layoutAdapter.adapte(ctx, layout);
			if (temp != null) {
				layout = temp;
			}
		}
		return layout;
	}

	/**
	 * Builds a panel's common block attributes and form name, then its single root block.
	 */
	private Panel buildFormPanel(LocaleContext localeContext,
			Modifiability modifiability, PanelDefinition formPanel) {
		Panel panel = new Panel(modifiability);
		setBlockAttr(localeContext, panel, formPanel);
		panel.setForm(formPanel.getForm());
		// The root block is wrapped in a one-element list to reuse buildBlocks; since that method
		// drops unrecognized blocks, a root of no handled type leaves the list empty and get(0)
		// throws IndexOutOfBoundsException.
		panel
				.setBlock(buildBlocks(localeContext, modifiability,
						Collections.singletonList(formPanel.getBlock())).get(0));
		return panel;
	}

	/**
	 * Builds each definition in order, skipping any for which buildBlock returns null, so the
	 * result may be shorter than the input.
	 */
	private List<Block> buildBlocks(LocaleContext localeContext,
			Modifiability modifiability, List<BlockDefinition> blockList) {
		List blocks = new ArrayList(blockList.size());
		for (Iterator<BlockDefinition> it = blockList.iterator(); it.hasNext();) {
			BlockDefinition block = it.next();
			Block bobj = buildBlock(localeContext, modifiability, block);
			if (bobj != null) {
				blocks.add(bobj);
			}
		}
		return blocks;
	}

	/**
	 * Dispatches to the builder for the definition's type; the first matching instanceof wins, so
	 * the order of the checks decides the builder for a definition that is an instance of more
	 * than one listed type.
	 */
	private Block buildBlock(LocaleContext localeContext,
			Modifiability modifiability, BlockDefinition block) {
		if (block instanceof BorderDefinition) {
			return buildBorder(localeContext, modifiability,
					(BorderDefinition) block);
		} else if (block instanceof GridDefinition) {
			return buildGrid(localeContext, modifiability,
					(GridDefinition) block);
		} else if (block instanceof TreeDefinition) {
			return buildTree(localeContext, modifiability,
					(TreeDefinition) block);
		} else if (block instanceof TreeTableDefinition) {
			return buildTreeTable(localeContext, modifiability,
					(TreeTableDefinition) block);
		} else if (block instanceof TableDefinition) {
			return buildTable(localeContext, modifiability,
					(TableDefinition) block);
		} else if (block instanceof TabFolderDefinition) {
			return buildTabfolder(localeContext, modifiability,
					(TabFolderDefinition) block);
		} else if (block instanceof HBoxDefinition) {
			return buildHBox(localeContext, modifiability,
					(HBoxDefinition) block);
		} else if (block instanceof VBoxDefinition) {
			return buildVBox(localeContext, modifiability,
					(VBoxDefinition) block);
		} else if (block instanceof FlowDefinition) {
			return buildFlow(localeContext, modifiability,
					(FlowDefinition) block);
		} else if (block instanceof FlexDefinition) {
			return buildFlex(localeContext, modifiability,
					(FlexDefinition) block);
		} else if (block instanceof FieldBlockDefinition) {
			return buildFieldBlock(localeContext, modifiability,
					(FieldBlockDefinition) block);
		} else if (block instanceof SubformBlockDefinition) {
			return buildSubformBlock(localeContext, modifiability,
					(SubformBlockDefinition) block);
		} else {
			// A null definition or one of an unlisted type yields null.
			return null;
		}
	}

	/**
	 * Shared by every block builder: the caption is resolved for the request's locale, the mark is
	 * copied as is, and the style is copied into a new HashMap so later changes to either map do
	 * not reach the other.
	 */
	private void setBlockAttr(LocaleContext localeContext, Block block,
			BlockDefinition def) {
		block.setCaption(def.getCaption().getText(localeContext.getLocale()));
		block.setMark(def.getMark());
		block.setStyle(new HashMap(def.getStyle()));
	}

	/**
	 * A field block carries its field name and an optional widget; a null widget definition leaves
	 * the widget null.
	 */
	private FieldBlock buildFieldBlock(LocaleContext localeContext,
			Modifiability modifiability, FieldBlockDefinition fieldBlock) {
		FieldBlock block = new FieldBlock(modifiability);
		setBlockAttr(localeContext, block, fieldBlock);
		block.setName(fieldBlock.getName());
		block.setWidget(buildWidget(localeContext, modifiability, fieldBlock
				.getWidget()));
		return block;
	}

	private SubformBlock buildSubformBlock(LocaleContext localeContext,
			Modifiability modifiability, SubformBlockDefinition subformBlock) {
		SubformBlock block = new SubformBlock(modifiability);
		setBlockAttr(localeContext, block, subformBlock);
		block.setName(subformBlock.getName());
		return block;
	}

	/**
	 * Builds one TabItem per item definition in order, with its label resolved for the locale.
	 */
	private TabFolder buildTabfolder(LocaleContext localeContext,
			Modifiability modifiability, TabFolderDefinition tabFolder) {
		TabFolder block = new TabFolder(modifiability);
		setBlockAttr(localeContext, block, tabFolder);
		List tabItems = tabFolder.getItems();
		List items = new ArrayList(tabItems.size());
		for (int i = 0; i < tabItems.size(); i++) {
			TabItemDefinition tabItemDef = (TabItemDefinition) tabItems.get(i);
			TabItem item = new TabItem(modifiability);
			item.setLabel(tabItemDef.getLabel().getText(localeContext.getLocale()));
			// An item block of no handled type is stored as null here, unlike buildBlocks, which
			// drops it.
			item.setBlock(buildBlock(localeContext, modifiability, tabItemDef
					.getBlock()));
			items.add(item);
		}
		block.setItems(items);
		return block;
	}

	/**
	 * A table copies its selector and builds its columns through buildColumns.
	 */
	private Table buildTable(LocaleContext localeContext,
			Modifiability modifiability, TableDefinition table) {
		Table block = new Table(modifiability);
		setBlockAttr(localeContext, block, table);
		block.setSelector(table.getSelector());
		block.setColumns(buildColumns(localeContext, modifiability, table
				.getColumns()));
		return block;
	}

	/**
	 * Converts column definitions in order; column groups recurse into their own column lists, and
	 * definitions of any other column type are skipped without error.
	 */
	private List<Column> buildColumns(final LocaleContext localeContext,
			final Modifiability modifiability, final List columns) {
		List items = new ArrayList(columns.size());
		for (Iterator it = columns.iterator(); it.hasNext();) {
			ColumnDefinition col = (ColumnDefinition) it.next();
			if (col instanceof FieldColumnDefinition) {
				FieldColumn obj = new FieldColumn(modifiability);
				setColumnAttr(localeContext, col, obj);
				obj.setName(((FieldColumnDefinition) col).getName());
				obj.setLabel(((FieldColumnDefinition) col).getLabel().getText(
						localeContext.getLocale()));
				obj.setWidget(buildWidget(localeContext, modifiability,
						((FieldColumnDefinition) col).getWidget()));
				items.add(obj);
				// The continue stops a later instanceof check from also matching the same
				// definition.
				continue;
			}
			if (col instanceof SubformColumnDefinition) {
				SubformColumn obj = new SubformColumn(modifiability);
				setColumnAttr(localeContext, col, obj);
				obj.setName(((SubformColumnDefinition) col).getName());
				obj.setLabel(((SubformColumnDefinition) col).getLabel()
						.getText(localeContext.getLocale()));
				obj.setWidget(buildWidget(localeContext, modifiability,
						((SubformColumnDefinition) col).getWidget()));
				items.add(obj);
				continue;
			}
			// A group's children are built before its label is set; nesting depth is limited only
			// by the definitions.
			if (col instanceof ColumnGroupDefinition) {
				ColumnGroup obj = new ColumnGroup(modifiability);
				setColumnAttr(localeContext, col, obj);
				obj.setColumns(buildColumns(localeContext, modifiability,
						((ColumnGroupDefinition) col).getColumns()));
				obj.setLabel(((ColumnGroupDefinition) col).getLabel().getText(
						localeContext.getLocale()));
				items.add(obj);
			}
		}
		return items;
	}

	/**
	 * Style is copied into a new HashMap and width copied as is; labels are set by the callers
	 * because not every column type's label is read through ColumnDefinition.
	 */
	private void setColumnAttr(LocaleContext localeContext, ColumnDefinition col,
			Column column) {
		column.setStyle(new HashMap(col.getStyle()));
		column.setWidth(col.getWidth());
	}

	/**
	 * A tree block copies its key, subform and leaf settings as is and has no columns.
	 */
	private Tree buildTree(LocaleContext localeContext,
			Modifiability modifiability, TreeDefinition tree) {
		Tree block = new Tree(modifiability);
		setBlockAttr(localeContext, block, tree);
		block.setKeyfield(tree.getKeyfield());
		block.setSubform(tree.getSubform());
		block.setLeaffield(tree.getLeaffield());
		block.setLeafvalue(tree.getLeafvalue());
		return block;
	}

	/**
	 * Like buildTree, plus a column list built through buildColumns.
	 */
	private TreeTable buildTreeTable(LocaleContext localeContext,
			Modifiability modifiability, TreeTableDefinition tree) {
		TreeTable block = new TreeTable(modifiability);
		setBlockAttr(localeContext, block, tree);
		block.setSubform(tree.getSubform());
		block.setKeyfield(tree.getKeyfield());
		block.setLeaffield(tree.getLeaffield());
		block.setLeafvalue(tree.getLeafvalue());
		block.setColumns(buildColumns(localeContext, modifiability, tree
				.getColumns()));
		return block;
	}

	/**
	 * Copies the grid's column count, gaps and auto-label flag, then builds its cells.
	 */
	private Grid buildGrid(LocaleContext localeContext,
			Modifiability modifiability, GridDefinition grid) {
		Grid block = new Grid(modifiability);
		setBlockAttr(localeContext, block, grid);
		block.setCols(grid.getCols());
		block.setHGap(grid.getHGap());
		block.setVGap(grid.getVGap());
		block.setAutoLabel(grid.isAutoLabel());
		block.setCells(buildGridItems(localeContext, modifiability, grid
				.getCells()));
		return block;
	}

	/**
	 * Converts cell definitions in order; cell types not listed are skipped, so the cell count may
	 * be lower than the definition's.
	 */
	private List<Cell> buildGridItems(LocaleContext localeContext,
			Modifiability modifiability, List<CellDefinition> cells) {
		List items = new ArrayList(cells.size());
		for (Iterator it = cells.iterator(); it.hasNext();) {
			CellDefinition cell = (CellDefinition) it.next();
			if (cell instanceof FieldCellDefinition) {
				FieldCell obj = new FieldCell(modifiability);
				setCellAttr(localeContext, cell, obj);
				obj.setName(((FieldCellDefinition) cell).getName());
				obj.setWidget(buildWidget(localeContext, modifiability,
						((FieldCellDefinition) cell).getWidget()));
				items.add(obj);
				continue;
			}
			if (cell instanceof SubformCellDefinition) {
				SubformCell obj = new SubformCell(modifiability);
				setCellAttr(localeContext, cell, obj);
				obj.setName(((SubformCellDefinition) cell).getName());
				obj.setWidget(buildWidget(localeContext, modifiability,
						((SubformCellDefinition) cell).getWidget()));
				items.add(obj);
				continue;
			}
			if (cell instanceof CellGroupDefinition) {
				CellGroup obj = new CellGroup(modifiability);
				setCellAttr(localeContext, cell, obj);
				// Same one-element list technique as buildFormPanel: a group whose block is of no
				// handled type makes get(0) throw IndexOutOfBoundsException.
				obj.setBlock(buildBlocks(
						localeContext,
						modifiability,
						Collections
								.singletonList(((CellGroupDefinition) cell)
										.getBlock())).get(0));
				items.add(obj);
				continue;
			}
			if (cell instanceof SpacerCellDefinition) {
				SpacerCell obj = new SpacerCell(modifiability);
				setCellAttr(localeContext, cell, obj);
				items.add(obj);
				continue;
			}
			// Label cells keep only the name of the field they label; their text comes from
			// setCellAttr.
			if (cell instanceof LabelCellDefinition) {
				LabelCell obj = new LabelCell(modifiability);
				setCellAttr(localeContext, cell, obj);
				obj.setLabelFor(((LabelCellDefinition) cell).getLabelFor());
				items.add(obj);
			}
		}
		return items;
	}

	/**
	 * Row and column spans and the mark are copied as is; the label is resolved for the request's
	 * locale.
	 */
	private void setCellAttr(LocaleContext localeContext, CellDefinition cell,
			Cell obj) {
		obj.setStyle(new HashMap(cell.getStyle()));
		obj.setRowspan(cell.getRowspan());
		obj.setColspan(cell.getColspan());
		obj.setLabel(cell.getLabel().getText(localeContext.getLocale()));
		obj.setMark(cell.getMark());
	}

	/**
	 * Only regions present in the definition are built and set; absent ones are never passed to
	 * their setters.
	 */
	private Border buildBorder(LocaleContext localeContext,
			Modifiability modifiability, BorderDefinition border) {
		Border block = new Border(modifiability);
		setBlockAttr(localeContext, block, border);
		if (border.getNorth() != null) {
			block.setNorth(buildBorderRegion(localeContext, modifiability,
					border.getNorth()));
		}
		if (border.getSouth() != null) {
			block.setSouth(buildBorderRegion(localeContext, modifiability,
					border.getSouth()));
		}
		if (border.getCenter() != null) {
			block.setCenter(buildBorderRegion(localeContext, modifiability,
					border.getCenter()));
		}
		if (border.getEast() != null) {
			block.setEast(buildBorderRegion(localeContext, modifiability, border
					.getEast()));
		}
		if (border.getWest() != null) {
			block.setWest(buildBorderRegion(localeContext, modifiability, border
					.getWest()));
		}
		return block;
	}

	/**
	 * A region keeps a copy of its style map even when its block is null or of an unhandled type,
	 * in which case buildBlock returns null and the region holds no block.
	 */
	private BorderRegion buildBorderRegion(LocaleContext localeContext,
			Modifiability modifiability, BorderRegionDefinition br) {
		BorderRegion block = new BorderRegion(modifiability);
		block.setStyle(new HashMap(br.getStyle()));
		block.setBlock(buildBlock(localeContext, modifiability,
				br.getBlock() /* can be null, ignore handler */));
		return block;
	}

	/**
	 * The gap is copied before the common attributes; each column keeps its hidden flag and a
	 * block built through buildBlock, which may be null.
	 */
	private HBox buildHBox(LocaleContext localeContext,
			Modifiability modifiability, HBoxDefinition box) {
		HBox block = new HBox(modifiability);
		block.setGap(box.getGap());
		setBlockAttr(localeContext, block, box);
		List cols = box.getColumns();
		List items = new ArrayList(cols.size());
		for (int i = 0; i < cols.size(); i++) {
			HBoxColumnDefinition hboxColDef = (HBoxColumnDefinition) cols.get(i);
			HBoxColumn item = new HBoxColumn(modifiability);
			item.setHidden(hboxColDef.getHidden());
			item.setBlock(buildBlock(localeContext, modifiability, hboxColDef
					.getBlock()));
			items.add(item);
		}
		block.setColumns(items);
		return block;
	}

	/**
	 * Mirrors buildHBox with rows instead of columns.
	 */
	private VBox buildVBox(LocaleContext localeContext,
			Modifiability modifiability, VBoxDefinition box) {
		VBox block = new VBox(modifiability);
		block.setGap(box.getGap());
		setBlockAttr(localeContext, block, box);
		List cols = box.getRows();
		List items = new ArrayList(cols.size());
		for (int i = 0; i < cols.size(); i++) {
			VBoxRowDefinition vboxRowDef = (VBoxRowDefinition) cols.get(i);
			VBoxRow item = new VBoxRow(modifiability);
			item.setHidden(vboxRowDef.getHidden());
			item.setBlock(buildBlock(localeContext, modifiability, vboxRowDef
					.getBlock()));
			items.add(item);
		}
		block.setRows(items);
		return block;
	}

	/**
	 * Copies both gaps, then builds one FlowItem per item definition in order.
	 */
	private Flow buildFlow(LocaleContext localeContext,
			Modifiability modifiability, FlowDefinition box) {
		Flow block = new Flow(modifiability);
		block.setHGap(box.getHGap());
		block.setVGap(box.getVGap());
		setBlockAttr(localeContext, block, box);
		List cols = box.getItems();
		List items = new ArrayList(cols.size());
		for (int i = 0; i < cols.size(); i++) {
			FlowItemDefinition flowItemDef = (FlowItemDefinition) cols.get(i);
			FlowItem item = new FlowItem(modifiability);
			item.setHidden(flowItemDef.getHidden());
			item.setBlock(buildBlock(localeContext, modifiability, flowItemDef
					.getBlock()));
			items.add(item);
		}
		block.setItems(items);
		return block;
	}

	/**
	 * Copies the container's alignment, direction, justification and wrap, then each item's
	 * alignment, basis, grow, order, shrink and hidden settings as is.
	 */
	private Flex buildFlex(LocaleContext localeContext,
			Modifiability modifiability, FlexDefinition box) {
		Flex block = new Flex(modifiability);
		block.setAlign(box.getAlign());
		block.setDirection(box.getDirection());
		block.setJustify(box.getJustify());
		block.setWrap(box.getWrap());
		setBlockAttr(localeContext, block, box);
		List cols = box.getItems();
		List items = new ArrayList(cols.size());
		for (int i = 0; i < cols.size(); i++) {
			FlexItemDefinition flexItemDef = (FlexItemDefinition) cols.get(i);
			FlexItem item = new FlexItem(modifiability);
			item.setAlign(flexItemDef.getAlign());
			item.setBasis(flexItemDef.getBasis());
			item.setGrow(flexItemDef.getGrow());
			item.setOrder(flexItemDef.getOrder());
			item.setShrink(flexItemDef.getShrink());
			item.setHidden(flexItemDef.getHidden());
			item.setBlock(buildBlock(localeContext, modifiability, flexItemDef
					.getBlock()));
			items.add(item);
		}
		block.setItems(items);
		return block;
	}

	/**
	 * A null definition gives a null widget, which the callers store as is.
	 */
	private Widget buildWidget(LocaleContext localeContext,
			Modifiability modifiability, WidgetDefinition widget) {
		if (widget == null) {
			return null;
		}
		Widget widgetObj = new Widget(modifiability);
		widgetObj.setType(widget.getType());
		Iterator it = widget.getParams().keySet().iterator();
		// Parameter values are stored as their toString text: an Integer value 5 becomes "5", and
		// a null value throws NullPointerException.
		Map params = new HashMap(widget.getParams().size());
		widgetObj.setParams(params);
		while (it.hasNext()) {
			String name = (String) it.next();
			params.put(name, widget.getParams().get(name).toString());
		}
		return widgetObj;
	}
}
