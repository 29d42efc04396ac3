/*
 * Builds an Eclipse view for browsing the analyzer's semantic dictionary and inspecting one node
 * at a time. createPartControl lays out two tabs beside an expand bar of detail panels and
 * registers the part as a document listener. The two tabs are a type-filtered node list and a tree
 * of one chosen tree view. dictionaryOpened then loads the dictionary, fills both combos and
 * groups every node by type into typeNodes. Selecting a node in either tab runs the shared
 * NodeSelectionChangedListener, which refills the ID, type, names, properties, outgoing-link and
 * related-node panels. Double-clicking a link or related row calls selectNode, which locates the
 * node in a tree view or, failing that, in its type list.
 */
package com.ibm.dltj.ls.visualtreeview;

import com.ibm.dltj.ls.activation.scenarios.RelatedNodeFinder;
import com.ibm.dltj.ls.activation.scenarios.RelatedNodes;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.GraphNodeProperties;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.Resource;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticDigraphViewSet;
import com.ibm.dltj.ls.resource.SemanticTreeView;
import com.ibm.dltj.ls.resource.TypedGraphNode;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * View of a tree structure from a Graph+Tree Set database
 */
public class LSTreeView extends ViewPart implements IDocumentAnalyzerListener {
	public static final String ID = LSTreeView.class.getName();
    private static final Logger logger = Logger.getLogger(LSTreeView.class.getName());
    /**
     * Keys of typeNodes and the first two entries of the type combo: ALL_TYPE holds every node and
     * NO_TYPE holds nodes with no type or a null type.
     */
    static final String ALL_TYPE = "All";
    static final String NO_TYPE = "None";

    private Composite top;
    private TabFolder tabs;
    TreeViewer treeViewer; // display of Tree parent/child
    ListViewer listViewer; // alphabetical display of dictionary
    TableViewer tableViewer; // display of out_ views
    TableViewer tableViewer2; // display of relevance
    TableViewer propertiesViewer;
    private ComboViewer viewsCombo;
    private ComboViewer typeCombo;
    Text idLabel;
    Text typeLabel;
    List namesList;
    Table linksTable;
    Table linksTable2;
    Table propertiesTable;
    private ExpandItem idItem;
    private ExpandItem typeItem;
    ExpandItem namesItem;
    ExpandItem linksItem;
    ExpandItem linksItem2;
    ExpandItem propertiesItem;

    /** SemX structure being studied */
    SemanticDictionary<GraphNode> dict;
    /** SemX structure being treeViewed */
    SemanticTreeView<GraphNode> semTree;
    /** View set used for the outgoing links of the selected node */
    SemanticDigraphView<GraphNode> semViewSet;
    /**
     * Maps each type name, plus ALL_TYPE and NO_TYPE, to that group's node references sorted by
     * label. It is rebuilt by dictionaryOpened and read by the type combo listener.
     */
    Map<String, ArrayList<NodeReference<GraphNode>>> typeNodes;
    /** Relationship finder */
    private RelatedNodeFinder relatedNodeFinder;


    /**
     * Updated each time the detail panels are filled for a node.
     */
    private NodeReference<GraphNode> currentPtr = null;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    /** When you select a node, the type and PReference are stored in a used object */
    private static class LinkSelection {
        /**
         * Target of one outgoing link, paired with the relation type the view iterator reported
         * for that step.
         */
        NodeReference<GraphNode> ptr;
        String type;

        LinkSelection(NodeReference<GraphNode> ptr, String type) {
            this.ptr = ptr;
            this.type = type;
        }

    }


    /** When you select a node, the key and value are stored in a used object */
    private static class PropertySelection {
        /**
         * One row of the properties table: a property key and its value as returned by the node.
         */
        String name;
        String value;

        PropertySelection(String name, String value) {
            this.name = name;
            this.value = value;
        }

    }

    /** When you select a node, the related node is stored in a used object */
    private static class RelatedSelection {
        /**
         * A related node, its node type (empty string when the node is untyped) and the relevance
         * score shown in the third column.
         */
        NodeReference<GraphNode> ptr;
        String type;
        double rel;

        RelatedSelection(NodeReference<GraphNode> ptr, String type, double rel) {
            this.ptr = ptr;
            this.type = type;
            this.rel = rel;
        }
    }


    /**
     * Builds the sash with the tab folder on the left and the expand bar on the right. Tab 0 is
     * the type list and tab 1 is the tree, and selectNode relies on that order when it switches
     * tabs. Both node viewers share one NodeSelectionChangedListener class, so they fill the
     * detail panels the same way.
     */
    public void createPartControl(Composite parent) {
        top = new Composite(parent, SWT.NONE);
        top.setLayout(new FillLayout());
        GridLayout gridLayout = new GridLayout();

        // This single GridData instance is reused as layout data for the tab folder, the list and
        // the tree. comboData is likewise shared by both combos, each with a 200-pixel width hint.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        comboData.widthHint = 200;

        SashForm sashForm = new SashForm(top, SWT.NONE);

        tabs = new TabFolder(sashForm, SWT.TOP);
        tabs.setLayoutData(gridData);

        {
            // List and select of different types of objects
            TabItem typeTabItem = new TabItem(tabs, SWT.NONE);
            typeTabItem.setText(Messages.label_types);
            Composite typeItemComposite = new Composite(tabs, SWT.NONE);
            typeItemComposite.setLayout(gridLayout);
            typeTabItem.setControl(typeItemComposite);
    
            Composite typeFilters = new Composite(typeItemComposite, SWT.NONE);
            GridLayout typeFiltersLayout = new GridLayout(2, false);
            typeFiltersLayout.marginHeight = 3;
            typeFiltersLayout.marginWidth = 3;
            typeFilters.setLayout(typeFiltersLayout);
            (new Label(typeFilters, SWT.NONE)).setText(Messages.label_type);
            typeCombo = new ComboViewer(typeFilters);
            typeCombo.getCombo().setLayoutData(comboData);
            typeCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    IStructuredSelection s = (IStructuredSelection)event.getSelection();
                    // The combo entries are the keys that dictionaryOpened put into typeNodes, so
                    // this lookup expects that map to be built for the current dictionary.
                    if (s.size() > 0) {
                        String type = (String)s.getFirstElement();
                        ArrayList<NodeReference<GraphNode>> nodes = typeNodes.get(type);
                        Object [] array = nodes.toArray();
    
                        listViewer.getControl().setVisible(false);
                        listViewer.setContentProvider(new ArrayContentProvider());
                        listViewer.setInput(array);
                        listViewer.getControl().setVisible(true);
    
                        // Clearing semTree makes selectNode skip its current-tree check and search
                        // the views with findView. The tree provider keeps its own view reference,
                        // so the tree already shown keeps working.
                        semTree = null;
                    }
                }
            });
            listViewer = new ListViewer(typeItemComposite);
            listViewer.getControl().setLayoutData(gridData);
            listViewer.setLabelProvider(new LSTreeLabelProvider());
            listViewer.addSelectionChangedListener(new NodeSelectionChangedListener());
        }

        {
            // List and selection of different views
            TabItem treeItem = new TabItem(tabs, SWT.NONE);
            treeItem.setText(Messages.label_semtree2);
            Composite treeItemComposite = new Composite(tabs, SWT.NONE);
            treeItemComposite.setLayout(gridLayout);
            treeItem.setControl(treeItemComposite);
    
            Composite treeFilters = new Composite(treeItemComposite, SWT.NONE);
            GridLayout treeFiltersLayout = new GridLayout(2, false);
            treeFiltersLayout.marginHeight = 3;
            treeFiltersLayout.marginWidth = 3;
            treeFilters.setLayout(treeFiltersLayout);
            (new Label(treeFilters, SWT.NONE)).setText(Messages.label_semtree);
            viewsCombo = new ComboViewer(treeFilters);
            viewsCombo.getCombo().setLayoutData(comboData);
            viewsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    IStructuredSelection s = (IStructuredSelection)event.getSelection();
                    if (s.size() > 0) {
                       
                        String view = (String)s.getFirstElement();
                        // The combo only holds ids that dictionaryOpened found to be
                        // SemanticTreeView instances, so the cast holds for every entry.
                        semTree = (SemanticTreeView<GraphNode>)dict.getView(view);
                        // If dictionaryOpened found no digraph view set, the first tree view
                        // chosen also serves as the source of outgoing links for the links panel.
                        // Later choices do not replace it.
                        if (semViewSet == null) {
                            semViewSet = semTree;
                        }
                        
    
                        treeViewer.getControl().setVisible(false);
                        treeViewer.setContentProvider(new LSTreeContentProvider());
                        // A new provider is made on each change so it captures the semTree just
                        // chosen. This input object is the marker that LSTreeContentProvider
                        // answers with the single root node.
                        treeViewer.setInput(""); //$NON-NLS-1$
                        treeViewer.getControl().setVisible(true);
                    }
                }
            });
            treeViewer = new TreeViewer(treeItemComposite);
            treeViewer.getControl().setLayoutData(gridData);
            treeViewer.setLabelProvider(new LSTreeLabelProvider());
            treeViewer.addSelectionChangedListener(new NodeSelectionChangedListener());
        }

        //
        // ExpandBar
        //
        ExpandBar bar= new ExpandBar(sashForm, SWT.V_SCROLL);
        GridData expandBarData = new GridData(GridData.FILL_BOTH);
        bar.setLayoutData(expandBarData);

        FillLayout itemLayout = new FillLayout();
        itemLayout.marginHeight = 5;
        itemLayout.marginWidth = 5;

        Composite composite = new Composite(bar, SWT.NONE);
        composite.setLayout(itemLayout);
        idLabel = new Text(composite, SWT.SINGLE);
        idItem = new ExpandItem(bar, SWT.NONE);
        idItem.setText(Messages.label_id);
        idItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        idItem.setControl(composite);
        idItem.setExpanded(true);

        composite = new Composite(bar, SWT.NONE); 
        composite.setLayout(itemLayout);
        typeLabel = new Text(composite, SWT.SINGLE);
        typeItem = new ExpandItem(bar, SWT.NONE);
        typeItem.setText(Messages.label_type2);
        typeItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        typeItem.setControl(composite);
        typeItem.setExpanded(true);

        composite = new Composite(bar, SWT.NONE);
        composite.setLayout(itemLayout);
        namesItem = new ExpandItem(bar, SWT.V_SCROLL);
        namesList = new List(composite, SWT.V_SCROLL|SWT.BORDER);
        namesItem.setText(Messages.label_names);
        namesItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        namesItem.setControl(composite);
        namesItem.setExpanded(true);

        composite = new Composite(bar, SWT.NONE);
        composite.setLayout(itemLayout);
        // Rows are PropertySelection objects added directly by the selection listener;
        // LSPropertiesLabelProvider maps column 0 to the key and column 1 to the value.
        propertiesViewer = new TableViewer(composite, SWT.BORDER|SWT.V_SCROLL);
        propertiesTable = propertiesViewer.getTable();
        propertiesTable.setLinesVisible (true);
        propertiesTable.setHeaderVisible (true);
        String[] propertyTitles = new String [] {Messages.label_property, Messages.label_value};
        for (String element : propertyTitles) {
            TableColumn column = new TableColumn (propertiesTable, SWT.NONE);
            column.setText (element);
        }
        // Packing sizes each column to its header text until a node is selected; the selection
        // listener then resets the widths to an even share of the table's client width.
        for (int i = 0; i <propertyTitles.length; i++) {
            propertiesTable.getColumn (i).pack ();
        }
        propertiesItem = new ExpandItem(bar, SWT.NONE);
        propertiesItem.setText(Messages.label_properties);
        propertiesItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        propertiesItem.setControl(composite);
        propertiesItem.setExpanded(true);
        propertiesViewer.setLabelProvider(new LSPropertiesLabelProvider());


        composite = new Composite(bar, SWT.NONE);
        composite.setLayout(itemLayout);
        tableViewer = new TableViewer(composite, SWT.V_SCROLL|SWT.BORDER);
        linksTable = tableViewer.getTable();
        linksTable.setLinesVisible (true);
        linksTable.setHeaderVisible (true);
        String[] linkTitles = new String [] {Messages.label_node, Messages.label_relation};
        for (String element : linkTitles) {
            TableColumn column = new TableColumn (linksTable, SWT.NONE);
            column.setText (element);
        }
        for (int i = 0; i <linkTitles.length; i++) {
            linksTable.getColumn (i).pack ();
        }
        linksItem = new ExpandItem(bar, SWT.NONE);
        linksItem.setText(Messages.label_links);
        linksItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        linksItem.setControl(composite);
        linksItem.setExpanded(true);
        tableViewer.setLabelProvider(new LSItemLabelProvider());
        // Double-clicking a link row navigates to the link's target through selectNode, which may
        // switch tab, tree view or type filter.
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                LinkSelection sel = (LinkSelection)((StructuredSelection)event.getSelection()).getFirstElement();
                selectNode(sel.ptr);
            }
        });

        composite = new Composite(bar, SWT.NONE);
        composite.setLayout(itemLayout);
        tableViewer2 = new TableViewer(composite, SWT.V_SCROLL|SWT.BORDER);
        linksTable2 = tableViewer2.getTable();
        linksTable2.setLinesVisible (true);
        linksTable2.setHeaderVisible (true);
        String[] relatedTitles = new String [] {Messages.label_node, Messages.label_type2, Messages.label_relevance};
        for (String element : relatedTitles) {
            TableColumn column = new TableColumn (linksTable2, SWT.NONE);
            column.setText (element);
        }
        for (int i = 0; i <relatedTitles.length; i++) {
            linksTable2.getColumn (i).pack ();
        }
        linksItem2 = new ExpandItem(bar, SWT.NONE);
        linksItem2.setText(Messages.label_related);
        linksItem2.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        linksItem2.setControl(composite);
        linksItem2.setExpanded(true);
        tableViewer2.setLabelProvider(new LSRelatedLabelProvider());
        tableViewer2.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                RelatedSelection sel = (RelatedSelection)((StructuredSelection)event.getSelection()).getFirstElement();
                selectNode(sel.ptr);
            }
        });

        // Registration is what makes dictionaryOpened run; dispose removes the listener again.
        Activator.getDefault().getAnalyzer().addDocumentEventListener(this);
    }

	/**
	 * Walks the dictionary's view ids and returns the first SemanticTreeView that contains the
	 * node, in the view map's key iteration order. It returns null when no tree view holds it,
	 * which sends selectNode to the type list.
	 */
	private String findView(NodeReference<GraphNode> ptr2) {
		Map<String, Resource> views = dict.getViewMap();
        String view = null;
		for (String id: views.keySet()) {
			NodeView<GraphNode> v = dict.getView(id);
			if (v instanceof SemanticTreeView) {
				if (((SemanticTreeView<GraphNode>)v).contains(ptr2)) {
					view = id;
					break;
				}
			}
		}
		return view;
	}

	/**
	 * Resets every panel and both viewers, then reloads from the analyzer's current dictionary. It
	 * refills the tree-view combo, assigns semViewSet and rebuilds typeNodes and the type combo.
	 * Selecting the first tree view fires the combo listener, which builds the tree.
	 */
	public void dictionaryOpened() {
        idLabel.setText(""); //$NON-NLS-1$
        typeLabel.setText(""); //$NON-NLS-1$
        namesList.removeAll();
        propertiesTable.removeAll();
        linksTable.removeAll();
        linksTable2.removeAll();

        listViewer.getList().removeAll();
        treeViewer.getTree().removeAll();

        dict = Activator.getDefault().getAnalyzer().getSemanticDictionary();
    	relatedNodeFinder = Activator.getDefault().getAnalyzer().getRelatedNodeFinder();
        // Reset so a link source from a previous dictionary is not reused; the loop below, or the
        // first chosen tree view, sets it again.
        semViewSet = null;

        Map<String, Resource> views = dict.getViewMap();
        ArrayList<String> list = new ArrayList<String>();
        for (String id: views.keySet()) {
            NodeView<GraphNode> view = dict.getView(id);
            if (view instanceof SemanticTreeView) {
                list.add(id);
            } else if (view instanceof SemanticDigraphViewSet) {
                semViewSet = (SemanticDigraphView<GraphNode>)view;
            }
        }
        viewsCombo.setContentProvider(new ArrayContentProvider());
        viewsCombo.setInput(list.toArray());
        // setSelection on the ComboViewer notifies its selection listener, so this builds the tree
        // and may set semViewSet from the first tree view.
        if (list.size() > 0) {
            viewsCombo.setSelection(new StructuredSelection(list.get(0)));
        }

        Set<String> types = new HashSet<String>();
        typeNodes = new HashMap<String, ArrayList<NodeReference<GraphNode>>>();

        // iterate over all nodes
        ArrayList<NodeReference<GraphNode>> all = new ArrayList<NodeReference<GraphNode>>();
        typeNodes.put(ALL_TYPE, all);
        ArrayList<NodeReference<GraphNode>> none = new ArrayList<NodeReference<GraphNode>>();
        typeNodes.put(NO_TYPE, none);
        // Each node goes into the ALL_TYPE list and into exactly one more list. Example: A typed
        // "verb" and B untyped give All=[A,B], None=[B], verb=[A].
        NodeReferenceIterator<GraphNode> itr = dict.iterator();
        while (itr.hasNext()) {
            NodeReference<GraphNode> ptr = itr.next();
            GraphNode node = dict.getNode(ptr);
            if (node instanceof TypedGraphNode) {
                String type = ((TypedGraphNode)node).getType();
                if (type != null) {
                    types.add(type);

                    if (!typeNodes.containsKey(type)) {
                        typeNodes.put(type, new ArrayList<NodeReference<GraphNode>>());
                    }
                    typeNodes.get(type).add(ptr);
                } else {
                    none.add(ptr);
                }
            } else {
                none.add(ptr);
            }

            all.add(ptr);
        }

        // Every group, ALL_TYPE and NO_TYPE included, is ordered by displayed label using
        // LabelComparator, so list order matches what the user sees.
        Comparator<NodeReference<GraphNode>> comparator = new LabelComparator();
        for (ArrayList<NodeReference<GraphNode>> nodes: typeNodes.values()) {
            Collections.sort(nodes, comparator);
        }

        // The two fixed entries stay first and only the real types are sorted. Example: types
        // {"verb","noun"} give [All, None, noun, verb].
        String [] typesList = new String[types.size() + 2];
        typesList[0] = ALL_TYPE;
        typesList[1] = NO_TYPE;
        System.arraycopy(types.toArray(), 0, typesList, 2, types.size());
        Arrays.sort(typesList, 2, typesList.length);
        typeCombo.setContentProvider(new ArrayContentProvider());
        typeCombo.setInput(typesList);
        // The type list is preselected only when there is no tree view to show; typesList always
        // has at least the two fixed entries.
        if (list.size() == 0 && typesList.length > 0) {
            typeCombo.setSelection(new StructuredSelection(typesList[0]));
        }

        // Collapse all on changed
        treeViewer.collapseAll();
    }

    @Override
    public void dispose() {
        // Unregisters from the analyzer so it no longer calls back into this disposed part's
        // widgets.
        super.dispose();
        Activator.getDefault().getAnalyzer().removeDocumentEventListener(this);
    }

    public void setFocus() {}


    private class LabelComparator implements Comparator<NodeReference<GraphNode>> {
        LabelComparator() {
        }

        /**
         * Compares by label when the node is a NamedGraphNode with a non-null label, else by ID.
         * This uses String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha". It
         * reads the current dict field.
         */
        public int compare(NodeReference<GraphNode> o1, NodeReference<GraphNode> o2) {
            GraphNode node1 = dict.getNode(o1);
            GraphNode node2 = dict.getNode(o2);
            String name1 = node1.getId();
            if (node1 instanceof NamedGraphNode && ((NamedGraphNode)node1).getLabel() != null) {
                name1 = ((NamedGraphNode)node1).getLabel();
            }
            String name2 = node2.getId();
            if (node2 instanceof NamedGraphNode && ((NamedGraphNode)node2).getLabel() != null) {
                name2 = ((NamedGraphNode)node2).getLabel();
            }
            return name1.compareTo(name2);
        }

    }


    //
    // inner classes
    //
    /** Tree content of the selected semantic tree view */
    private class LSTreeContentProvider implements ITreeContentProvider {
        /** Tree view chosen when this provider was created; it stays valid if semTree is cleared */
        private final SemanticTreeView<GraphNode> tree = semTree;

        LSTreeContentProvider() {}

        public void dispose() {}

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

        /**
         * The input marker yields a one-element array with the tree's root. Any other element is a
         * node reference whose children are copied from the view's child iterator in iteration
         * order.
         */
        public Object [] getChildren(Object parentElement) {
            if ("".equals(parentElement)) {
                return new Object [] {tree.root()};
            }

            ArrayList<NodeReference<GraphNode>> list = new ArrayList<NodeReference<GraphNode>>();
            NodeReference<GraphNode> parent = (NodeReference<GraphNode>)parentElement;
            NodeReferenceIterator<GraphNode> itr = tree.childIterator(parent);
            while (itr.hasNext()) {
                list.add(itr.next());
            }
            return list.toArray();
        }

        /**
         * Nodes without a parent map back to the input marker, so the root's parent is the viewer
         * input, keeping reveal and expand consistent with getChildren.
         */
        public Object getParent(Object element) {
            if (tree.hasParent((NodeReference<GraphNode>)element)) {
                return tree.getParent((NodeReference<GraphNode>)element);
            } else {
                return ""; //$NON-NLS-1$
            }
        }

        /**
         * The input marker always reports children because getChildren always returns the root for
         * it.
         */
        public boolean hasChildren(Object element) {
            if ("".equals(element)) {
                return true;
            } else {
                return tree.hasChild((NodeReference<GraphNode>)element);
            }
        }

        public Object [] getElements(Object inputElement) {
            return getChildren(inputElement);
        }
    }

    /** Display the label */
    public static class LSTreeLabelProvider extends LabelProvider {
        LSTreeLabelProvider() {}

        @Override
        public String getText(Object element) {
        	// This provider is static and has no dict field, so it asks the analyzer for the
        	// dictionary on each call. It returns an empty label when no dictionary is loaded.
        	SemanticDictionary<GraphNode> repo = Activator.getDefault().getAnalyzer().getSemanticDictionary();
        	if (repo == null) {
        		return ""; //$NON-NLS-1$
        	}
            GraphNode node = repo.getNode((NodeReference<GraphNode>)element);
            if (node instanceof NamedGraphNode) {
                String name = ((NamedGraphNode)node).getLabel();
                if (name != null) {
                    return name;
                }
            }
            return node.getId();
        }

    }

    private class LSItemLabelProvider extends LabelProvider implements ITableLabelProvider {
        LSItemLabelProvider() {}

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Column 0 shows the target's label, falling back to its ID when there is no label; column
         * 1 shows the relation type. Any other index gives an empty string.
         */
        public String getColumnText(Object element, int columnIndex) {
            if (element == null) {
                return ""; //$NON-NLS-1$
            }

            LinkSelection sel = (LinkSelection)element;

            switch (columnIndex) {
                case 0: {
                    GraphNode node = dict.getNode(sel.ptr);
                    if (node instanceof NamedGraphNode) {
                        String name = ((NamedGraphNode)node).getLabel();
                        return name != null ? name : node.getId();
                    } else {
                        return node.getId();
                    }
                }
                case 1: {
                    return sel.type;
                }
                default: {
                    return ""; //$NON-NLS-1$
                }
            }
        }
    }

    private class LSRelatedLabelProvider extends LabelProvider implements ITableLabelProvider {
        LSRelatedLabelProvider() {}

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
        	// The pattern prints at most three fraction digits and drops trailing zeros, with the
        	// default half-even rounding. Example: 0.12345 gives "0.123", 2.5 gives "2.5" and 1.0
        	// gives "1".
        	Format format = new DecimalFormat("0.###"); //$NON-NLS-1$
            if (element == null) {
                return ""; //$NON-NLS-1$
            }

            RelatedSelection sel = (RelatedSelection)element;

            switch (columnIndex) {
                case 0: {
                    GraphNode node = dict.getNode(sel.ptr);
                    if (node instanceof NamedGraphNode) {
                        String name = ((NamedGraphNode)node).getLabel();
                        return name != null ? name : node.getId();
                    } else {
                        return node.getId();
                    }
                }
                case 1: {
                    return sel.type;
                }
                case 2: {
                	// The relevance comes from RelatedNodes.getValue as stored when the row was
                	// built.
                	return format.format(sel.rel);
               }
                default: {
                    return ""; //$NON-NLS-1$
                }
            }
        }
    }

    private class LSPropertiesLabelProvider extends LabelProvider implements ITableLabelProvider {
        LSPropertiesLabelProvider() {}

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            if (element == null) {
                return ""; //$NON-NLS-1$
            }

            PropertySelection sel = (PropertySelection)element;

            switch (columnIndex) {
                case 0: {
                    return sel.name;
                }
                case 1: {
                	return sel.value;
                }
                default: {
                    return ""; //$NON-NLS-1$
                }
            }
        }
    }

    private class NodeSelectionChangedListener implements ISelectionChangedListener {
        NodeSelectionChangedListener() {
        }

        /**
         * Clears all six detail panels first, so an empty selection leaves them blank and a new
         * node never shows stale rows. The panels are then filled from the first selected node
         * only.
         */
        public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection s = (IStructuredSelection)event.getSelection();
            idLabel.setText(""); //$NON-NLS-1$
            typeLabel.setText(""); //$NON-NLS-1$
            namesList.removeAll();
            propertiesTable.removeAll();
            linksTable.removeAll();
            linksTable2.removeAll();

            if (s.size() == 0) {
                return;
            }

            NodeReference<GraphNode> ptr = (NodeReference<GraphNode>)s.getFirstElement();
            GraphNode node = dict.getNode(ptr);
            currentPtr = ptr;

            idLabel.setText(node.getId());
            // Untyped nodes keep the empty type text set above; a null type is shown as empty too.
            if (node instanceof TypedGraphNode) {
                String type = ((TypedGraphNode)node).getType();
                typeLabel.setText(type != null ? type: ""); //$NON-NLS-1$
            }
            if (node instanceof NamedGraphNode) {
                String [] names = ((NamedGraphNode)node).getNames();
                // A named node with no names still gets one blank row, so the list is not left
                // empty.
                if (names.length > 0) {
                    namesList.setItems(names);
                } else {
                    namesList.add(""); //$NON-NLS-1$
                }
            }
            // Recomputes the names panel height from its content and caps it at 100 pixels.
            // Example: a preferred height of 160 gives 100.
            namesItem.setHeight(Math.min(namesList.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y, 100));
           
            if (node instanceof GraphNodeProperties) {
                ArrayList<PropertySelection> propertySelection = new ArrayList<PropertySelection>();
                @SuppressWarnings("unchecked")
				GraphNodeProperties prop = (GraphNodeProperties)node;
                // One row per property, in the order the returned map iterates.
                for (Map.Entry<String, String> entry: prop.getAllProperties().entrySet()) {
                    propertySelection.add(new PropertySelection(entry.getKey(), entry.getValue()));
                }
                propertiesViewer.add(propertySelection.toArray());
                Rectangle propertiesSize = propertiesTable.getClientArea();
                // Each of the two columns gets half the client width after packing. Example: 400
                // pixels gives 200 per column. The panel height is then capped at 200.
                for(int i =0; i < 2; i++) {
                    propertiesTable.getColumn(i).pack();
                    propertiesTable.getColumn(i).setWidth(propertiesSize.width / 2);
                }
                propertiesItem.setHeight(Math.min(propertiesTable.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y, 200));
            }

           ArrayList<LinkSelection> linkSelection = new ArrayList<LinkSelection>();
            // dictionaryOpened sets semViewSet from a digraph view set, or the first chosen tree
            // view does. Without either, the links panel stays empty.
            if (semViewSet != null) {
                // type() is read right after next(), so each row pairs a target with the relation
                // of that same step.
                NodeReferenceIterator<GraphNode> it = semViewSet.outIterator(ptr); 
                while (it.hasNext()) {
                    NodeReference<GraphNode> ptr1 = it.next();
                    linkSelection.add(new LinkSelection(ptr1, it.type()));
                }
            }
            tableViewer.add(linkSelection.toArray());
            Rectangle linksSize = linksTable.getClientArea();
            for(int i =0; i < 2; i++) {
                linksTable.getColumn(i).pack();
                linksTable.getColumn(i).setWidth(linksSize.width / 2);
            }
            linksItem.setHeight(Math.min(linksTable.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y, 200));

            // The related panel is filled only when the analyzer supplied a finder in
            // dictionaryOpened; otherwise it stays cleared.
            if (relatedNodeFinder != null) {
            	ArrayList<RelatedSelection> relatedSelection = new ArrayList<RelatedSelection>();
            	// Each result's second node is the related node and its value is the relevance.
            	// The three columns then take a third of the client width each, for example 300
            	// pixels giving 100 apiece.
            	for (RelatedNodes related: relatedNodeFinder.findRelatedSingle(ptr)) {
            		String type = ""; //$NON-NLS-1$
            		GraphNode relatedNode = dict.getNode(related.getNode2());
            		if (relatedNode instanceof TypedGraphNode) {
            			type = ((TypedGraphNode)relatedNode).getType();
            		}
            		relatedSelection.add(new RelatedSelection(related.getNode2(), type, related.getValue()));
            	}
            	tableViewer2.add(relatedSelection.toArray());
            	Rectangle relatedSize = linksTable2.getClientArea();
            	for (int i = 0; i < 3; i++) {
            		linksTable2.getColumn(i).pack();
            		linksTable2.getColumn(i).setWidth(relatedSize.width / 3);
            	}
            	linksItem2.setHeight(Math.min(linksTable2.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y, 200));
            }
        }
    }

	/**
	 * Navigates to a node in three stages: the tree already shown, then any tree view holding it,
	 * then its type list in tab 0. A null reference does nothing.
	 */
	public void selectNode(NodeReference <GraphNode> ptr) {
        if (ptr != null) {
        	boolean ok = false;
        	// semTree is null after a type filter was picked, so this stage is skipped then.
        	if (semTree != null && semTree.contains(ptr)) {
        		ok = true;
                tabs.setSelection(1);
                treeViewer.setSelection(new StructuredSelection(ptr));
                treeViewer.reveal(ptr);
        	} 
        	// Selecting the view in the combo fires its listener, which rebuilds the tree for that
        	// view before the node is selected and revealed in it.
        	if (!ok) {
        		String view = findView(ptr);
        		if (view != null) {
        			viewsCombo.setSelection(new StructuredSelection(view));
        			ok = true;
        			tabs.setSelection(1);
        			treeViewer.setSelection(new StructuredSelection(ptr));
        			treeViewer.reveal(ptr);
        		}
        	}
        	// Falls back to the node's type group, or NO_TYPE for untyped nodes. The type combo
        	// listener loads that group into the list before the node is selected there.
        	if (!ok) { // default goes to types
        		GraphNode node = dict.getNode(ptr);
				String nodeType = null;
        		if (node instanceof TypedGraphNode) {
        			nodeType = ((TypedGraphNode)node).getType();
        		}
        		if (nodeType == null) {
        			nodeType = NO_TYPE;
        		}
        		typeCombo.setSelection(new StructuredSelection(nodeType));
        		tabs.setSelection(0);
        		listViewer.setSelection(new StructuredSelection(ptr));
        		listViewer.reveal(ptr);
        	}
        }
	}

}
