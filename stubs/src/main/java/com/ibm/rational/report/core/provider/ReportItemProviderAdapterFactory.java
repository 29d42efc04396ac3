/*
 * Stand-in for the report framework's EMF.Edit adapter factory (report.core.provider): gives report
 * formatters an item provider whose label is the formatter's name.
 */
package com.ibm.rational.report.core.provider;

import com.ibm.rational.report.core.ReportFormatter;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

public class ReportItemProviderAdapterFactory extends AdapterFactoryImpl implements ComposeableAdapterFactory {
	private final Collection<Object> supportedTypes = Arrays.asList(IStructuredItemContentProvider.class,
			ITreeItemContentProvider.class, IItemLabelProvider.class, IItemPropertySource.class);
	private ComposedAdapterFactory parentAdapterFactory;
	private ReportFormatterItemProvider reportFormatterItemProvider;

	public boolean isFactoryForType(Object type) {
		return type == ReportFormatter.class.getPackage() || supportedTypes.contains(type);
	}

	public Object adapt(Object object, Object type) {
		if (isFactoryForType(type)) {
			Object adapter = super.adapt(object, type);
			if (!(type instanceof Class<?>) || ((Class<?>) type).isInstance(adapter))
				return adapter;
		}
		return null;
	}

	protected Adapter createAdapter(Notifier target) {
		if (!(target instanceof ReportFormatter))
			return null;
		if (reportFormatterItemProvider == null)
			reportFormatterItemProvider = new ReportFormatterItemProvider(this);
		return reportFormatterItemProvider;
	}

	public ComposeableAdapterFactory getRootAdapterFactory() {
		return parentAdapterFactory == null ? this : parentAdapterFactory.getRootAdapterFactory();
	}

	public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory) {
		this.parentAdapterFactory = parentAdapterFactory;
	}

	public static class ReportFormatterItemProvider extends ItemProviderAdapter implements IStructuredItemContentProvider,
			ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
		public ReportFormatterItemProvider(AdapterFactory adapterFactory) {
			super(adapterFactory);
		}

		public String getText(Object object) {
			return ((ReportFormatter) object).getName();
		}

		public Object getImage(Object object) {
			return ReportEditPlugin.INSTANCE.getImage("full/obj16/ReportFormatter");
		}
	}
}
