/*
 * Background job that imports cases from a directory of .zip and .xmi files. Each case is
 * deserialized into a CAS, and the document text of a chosen view is written to QID_<case>.txt in
 * the destination folder. Optionally the XMI is also kept as a zip under the project's XMI folder.
 * All zips are processed before all loose XMI files. Each case advances progress by one unit and
 * cancellation is checked after each case. A failing case is reported in the task name and the
 * import moves on. Both workspace folders are refreshed at the end.
 */
package com.ibm.watson.lw.util.plugin.tools.caseimporter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.uima.analysis_engine.metadata.AnalysisEngineMetaData;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.CasCreationUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.SAXException;

public class CaseImporterJob extends Job {
	
	private File src;
	private IFolder dest;
	private IFolder xmiDest;
	private boolean overwrite;
	private boolean importXmi;
	private String viewName;

	public CaseImporterJob(File src, IFolder dest, boolean importXmi, boolean overwrite, String viewName) {
		super("Import Watson Experiments");
		this.src = src;
		this.dest = dest;
		// Mirrors the destination under the project: a destination folder "cases" maps to
		// XMI/cases.
		this.xmiDest = dest.getProject().getFolder("XMI").getFolder(dest.getName());
		this.importXmi = importXmi;
		this.overwrite = overwrite;
		this.viewName = viewName;
	}

	public IStatus run(final IProgressMonitor monitor) {
		
		// The suffix match is case-insensitive because the name is lowercased first.
		File[] zips = src.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().toLowerCase().endsWith(".zip");
			}
		});
		
		File[] xmis = src.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().toLowerCase().endsWith(".xmi");
			}
		});
		
		// Every case, skipped or failed, calls worked(1) once, so progress reaches this total.
		int total = zips.length + xmis.length;
		monitor.beginTask(String.format("Importing %d cases from %s ..", total, src.toString()), total);
		File txtDir = dest.getLocation().toFile();
		// Directories are created through java.io. The workspace only sees them after the refresh
		// at the end.
		txtDir.mkdirs();
		
		File xmiDir = xmiDest.getLocation().toFile();
		if (importXmi) {
			xmiDir.mkdirs();
		}

		int count = 0;
		InputStream is = null;
		ZipFile zip = null;

		for (File zFile : zips) {
			++count;
			// The case number is the name before ".zip", so "123.zip" gives "123".
			String caseNumber = zFile.getName().substring(0, zFile.getName().indexOf(".zip"));
			File txtDest = new File(txtDir, "QID_" + caseNumber + ".txt");

			// An existing text file is left alone unless overwrite is set, and it still counts as
			// one unit of progress.
			if (txtDest.isFile() && ! overwrite) {
				monitor.subTask("Case " + caseNumber + " already exists. Skipping ...");
				monitor.worked(1);
				if (monitor.isCanceled()) {
					monitor.done();
					break;
				}
				continue;
			}

			try {

				monitor.subTask(String.format("Writing case %d of %d - %s", count, total, txtDest.getName()));
				zip = new ZipFile(zFile);
				// The zip must contain an entry named <case>.xmi.
				ZipEntry xmiEntry = zip.getEntry(caseNumber + ".xmi");
				is = zip.getInputStream(xmiEntry);
				processInputStream(is, caseNumber, txtDest);
				if (importXmi) {
					// The original zip is copied unchanged into the XMI folder.
					FileUtils.copyFileToDirectory(zFile, xmiDir);
				}
				monitor.worked(1);

			} catch (Exception e) {
				// The error is shown in the task name and the loop continues with the next case.
				monitor.setTaskName("Error occurred importing case " + caseNumber + ": " + e.getLocalizedMessage());
				monitor.worked(1);
			} finally {
				try {
					if (zip != null) {
						zip.close();
					}
				} catch (IOException e) {
				}
			}

			if (monitor.isCanceled()) {
				monitor.done();
				break;
			}
		}

		for (File xFile : xmis) {
			++count;
			String caseNumber = xFile.getName().substring(0, xFile.getName().indexOf(".xmi"));
			File txtDest = new File(txtDir, "QID_" + caseNumber + ".txt");

			if (txtDest.isFile() && ! overwrite) {
				monitor.subTask("Case " + caseNumber + " already exists. Skipping ...");
				monitor.worked(1);
				if (monitor.isCanceled()) {
					monitor.done();
					break;
				}
				continue;
			}

			ZipOutputStream zos = null;
			try {

				monitor.subTask(String.format("Writing case %d of %d - %s", count, total, dest.getName()));
				is = new FileInputStream(xFile);
				processInputStream(is, caseNumber, txtDest);
				if (importXmi) {
					// processXmi has already consumed the stream, so the file is reopened. Its raw
					// bytes go into a new <case>.zip holding one entry named like the XMI file.
					is.close();
					is = new FileInputStream(xFile);
					zos = new ZipOutputStream(new FileOutputStream(new File(xmiDir, caseNumber + ".zip")));
					ZipEntry xmiEntry = new ZipEntry(xFile.getName());
					zos.putNextEntry(xmiEntry);
					IOUtils.copy(is, zos);
					// finish() writes the zip directory before the stream is closed.
					zos.finish();
				}
				monitor.worked(1);

			} catch (Exception e) {
				monitor.setTaskName("Error occurred importing case " + caseNumber + ": " + e.getLocalizedMessage());
				monitor.worked(1);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (zos != null) {
						zos.close();
					}
				} catch (IOException e) {
				}
			}

			if (monitor.isCanceled()) {
				monitor.done();
				break;
			}
		}
		
		try {
			// The refresh makes files written through java.io visible in the workspace.
			dest.refreshLocal(IResource.DEPTH_INFINITE, null);
			xmiDest.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// OK is returned even after errors or cancellation.
		return Status.OK_STATUS;

	}

	private String processInputStream(
			InputStream inputStream, 
			String caseNumber, 
			File txtDest) throws Exception {
		
		String sofaText = processXmi(inputStream);
		// For case 123 the file ends with a blank line followed by "Watson Question Id: 123".
		sofaText += "\n\nWatson Question Id: " + caseNumber;
		if (importXmi) {
			sofaText += "\nXMI Location: " + xmiDest.getFullPath().toPortableString();
		}
		if (txtDest.exists()) {
			// An existing read-only file is made writable so it can be replaced.
			txtDest.setWritable(true);
		}
		OutputStreamWriter txt = new OutputStreamWriter(new FileOutputStream(txtDest), "UTF-8");
		try {
			txt.write(sofaText);
		} finally {
			txt.close();
		}
		return sofaText;
	}

	private String processXmi(InputStream is) throws ParserConfigurationException, SAXException, IOException, ResourceInitializationException {
		String s = "";
		// The CAS is built with no analysis-engine metadata. Lenient deserialization lets the XMI
		// bring its own types without failing on ones it does not know.
		CAS cas = CasCreationUtils.createCas(new ArrayList<AnalysisEngineMetaData>());
		XmiCasDeserializer.deserialize(is, cas, true);
		CAS view = cas.getView(viewName);
		// The result stays an empty string when the view or its text is null.
		if (view != null && view.getDocumentText() != null) {
			s = view.getDocumentText();
		}
		return s;
	}

}
