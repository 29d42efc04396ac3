/*
 * Checks three pieces of the query list UI. The viewer sorter orders entries by kind and then by
 * name. The action bar contributor builds a "New" child menu, fills it from the selection and
 * mirrors it in the context menu. QueryExtensionUtil maps provider names to query extensions
 * declared in a registry started from XML. The query and folder helpers give anonymous instances
 * whose name doubles as toString, so a sorted list prints readably.
 */
package com.ibm.rational.dct.ui.querylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.dct.core.form.TabFolder;
import com.ibm.rational.dct.core.util.ProviderOutputEventConstructionFactory;
import com.ibm.rational.dct.ui.examples.ProblemTrackingUIHost;
import com.ibm.rational.dct.ui.form.FormFactory;
import com.ibm.rational.query.core.DisplayFieldSet;
import com.ibm.rational.query.core.Query;
import com.ibm.rational.query.core.QueryFolder;
import com.ibm.rational.query.core.QueryList;
import com.ibm.rational.query.core.filter.FilterResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

class QueryListTest {
	private static Query query(String name) {
		return new Query() {
			public String getName() {
				return name;
			}

			public String toString() {
				return name;
			}
		};
	}

	private static QueryFolder folder(String name) {
		return new QueryFolder() {
			public String getName() {
				return name;
			}

			public String toString() {
				return name;
			}
		};
	}

	@Test
	void sorterOrdersByCategoryThenName() {
		QueryListViewerSorter sorter = new QueryListViewerSorter();
		QueryList list = new QueryList() {
			public String toString() {
				return "list";
			}
		};
		DisplayFieldSet fields = new DisplayFieldSet() {
			public String toString() {
				return "fields";
			}
		};
		List<Object> entries = new ArrayList<>(Arrays.asList(query("open"), fields, folder("Public"), query("All"), list, folder("personal")));
		entries.sort((a, b) -> sorter.compare(null, a, b));
		// The expected order is the list, then the folders, then the queries, then the field set.
		// Names are compared without regard to case within a kind: "personal" precedes "Public"
		// although uppercase 'P' sorts before lowercase 'p' by code point.
		assertEquals("[list, personal, Public, All, open, fields]", entries.toString());

		FilterResource f1 = new FilterResource() {
			public String toString() {
				return "a";
			}
		};
		FilterResource f2 = new FilterResource() {
			public String toString() {
				return "b";
			}
		};
		// Filter resources compare equal whatever their toString returns.
		assertEquals(0, sorter.compare(null, f2, f1), "filter resources are not ordered by name");
		// A query with a null name sorts before one named "a".
		assertTrue(sorter.compare(null, query(null), query("a")) < 0, "a missing name sorts first");
	}

	@Test
	void contributorFillsTheNewChildMenuOnly() {
		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(new ReflectiveItemProviderAdapterFactory());
		AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(adapterFactory, new BasicCommandStack());
		// Only the editing domain is supplied; the second argument is null.
		PTQueryListViewActionBarContributor contributor = new PTQueryListViewActionBarContributor(domain, null);
		MenuManager menu = new MenuManager();
		contributor.contributeToMenu(menu);
		// The contributor adds one top-level submenu holding exactly a "New" submenu and a
		// separator.
		IContributionItem[] submenu = ((IMenuManager) menu.getItems()[0]).getItems();
		assertEquals(2, submenu.length);
		assertEquals("New", ((MenuManager) submenu[0]).getMenuText());
		assertTrue(submenu[1] instanceof Separator);

		TabFolder folder = FormFactory.eINSTANCE.createSwtTabFolder();
		// Selecting a TabFolder fills the "New" submenu with create-child actions for it.
		contributor.selectionChanged(new StructuredSelection(folder));
		IContributionItem[] actions = ((IMenuManager) submenu[0]).getItems();
		assertFalse(actions.length == 0);
		for (IContributionItem item : actions)
			assertTrue(((ActionContributionItem) item).getAction() instanceof PTQueryListCreateChildAction);
		((ActionContributionItem) actions[0]).getAction().run();
		assertEquals(1, folder.getTabPages().size());

		MenuManager context = new MenuManager();
		// The context menu gets only the "New" submenu, with the same number of actions as the
		// menu bar's copy.
		contributor.menuAboutToShow(context);
		assertEquals(1, context.getItems().length, "no sibling menu");
		assertEquals(actions.length, ((IMenuManager) context.getItems()[0]).getItems().length);
	}

	@Test
	void extensionsMapProvidersToTheirQueryExtensions() {
		List<ProviderOutputEventConstructionFactory.Event> output = new ArrayList<>();
		ProviderOutputEventConstructionFactory.Listener listener = output::add;
		ProviderOutputEventConstructionFactory.addListener(listener);
		try {
			String ext = ProblemTrackingUIHost.DefectQueryExtension.class.getName();
			// There are three factories: one valid, one whose class is not a query extension, and
			// one whose class cannot be loaded.
			ProblemTrackingUIHost.startRegistry(
					"<plugin><extension point=\"com.ibm.rational.dct.ui.queryFactory\"><factory provider=\"defects\" class=\"" + ext + "\"/></extension>"
							+ "<extension point=\"com.ibm.rational.dct.ui.queryFactory\"><factory provider=\"plain\" class=\"java.lang.Object\"/></extension>"
							+ "<extension point=\"com.ibm.rational.dct.ui.queryFactory\"><factory provider=\"broken\" class=\"no.such.Extension\"/></extension></plugin>");
			QueryExtensionUtil util = new QueryExtensionUtil();
			assertTrue(util.getConfigurationElement("defects") instanceof ProblemTrackingUIHost.DefectQueryExtension);
			// A class that loads but is the wrong type gives null without output; a missing class
			// gives null and exactly one EXCEPTION event.
			assertNull(util.getConfigurationElement("plain"), "not an IQueryExtension");
			assertNull(util.getConfigurationElement("broken"));
			assertNull(util.getConfigurationElement("unknown"));
			assertEquals(1, output.size(), "the failing extension is reported");
			assertEquals(ProviderOutputEventConstructionFactory.EXCEPTION, output.get(0).kind);
		} finally {
			// The output factory is called statically, so the listener must be removed even when
			// an assertion fails.
			ProviderOutputEventConstructionFactory.removeListener(listener);
		}
	}
}
