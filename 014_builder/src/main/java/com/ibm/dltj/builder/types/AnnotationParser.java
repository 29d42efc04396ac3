/*
 * Walks the appinfo of an XSD annotation, keeps only child elements in one fixed namespace, and
 * turns each into an AnnotationType. The conditional types if and ifnot test the build context
 * and, when the test passes, re-enter parseAppInfoElement on their own children, so conditions can
 * nest. error logs a message and may stop the build. Every other type is recorded in _types and
 * handed to the subclass through parseAnnotationElement.
 */
package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Case;
import com.ibm.dltj.builder.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class holds the common XSD APPINFO parsing.
 */
public abstract class AnnotationParser
{
	/**
	 * Starts as {NONE}; the first real annotation removes NONE, so the set holds NONE only while
	 * nothing but if, ifnot or error elements has been seen.
	 */
	protected Set<AnnotationType> _types = new TreeSet<AnnotationType>();
	/**
	 * Compiled patterns keyed by their regex text and shared by all parsers, so each regex is
	 * compiled once.
	 */
	private static Map<String, Pattern> s_patterns = new TreeMap<String, Pattern>();

	public AnnotationParser()
	{
		_types.add(AnnotationType.NONE);
	}
	
	public boolean hasAnnotationType(AnnotationType type)
	{
		return _types.contains(type);
	}
	
	protected void parseAnnotation(XSDAnnotation annotation, String elName,
			BuildContext context) throws BuildStopException
	{
		if(annotation == null)
			return;
		
		EList<?> list = annotation.getApplicationInformation();
		if(list != null)
		{
			for(Iterator<?> annoIter = list.iterator(); annoIter.hasNext();)
				parseAppInfoElement((Element) annoIter.next(), elName, context);
		}
	}
	
	private void parseAppInfoElement(Element element, String elName,
			BuildContext context) throws BuildStopException
	{
		// Only element children count; text and comment nodes between them are skipped.
		for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if(child instanceof Element)
				parseAppInfoChild((Element) child, elName, context);
	}
	
	private void parseAppInfoChild(Element element, String elName,
			BuildContext context) throws BuildStopException
	{
		// Elements from any other namespace are ignored without error, while an unknown local name
		// in this namespace stops the build.
		if(!"http://www.ibm.com/xmlns/prod/languageware/5.0".equals(element.getNamespaceURI()))
			return;
			
		String localName = element.getLocalName();
		AnnotationType type = AnnotationType.find(localName);
		if(type == null)
		{
			Log.logError("error.badappinfo", localName, elName);
			throw new BuildStopException();
		}
		
		if(type == AnnotationType.IF)
			parseIfElement(true, element, elName, context);
		else if(type == AnnotationType.IFNOT)
			parseIfElement(false, element, elName, context);
		else if(type == AnnotationType.ERROR)
			parseErrorElement(element);
		else
		{
			_types.remove(AnnotationType.NONE);
			_types.add(type);
			parseAnnotationElement(type, element, elName, context);
		}
	}
	
	protected abstract void parseAnnotationElement(AnnotationType type,
			Element element, String elName, BuildContext context)
		throws BuildStopException; 
	
	private void parseIfElement(boolean match, Element element, String elName,
			BuildContext context) throws BuildStopException
	{
		// Locale
		String lang = element.getAttribute("language");
		if(lang != null && lang.length() > 0)
		{
			// match is true for if and false for ifnot, so if includes its children when the
			// pattern matches and ifnot when it does not. Only the first non-empty attribute in
			// the order language, buildtype, omit, release, case is tested; any later one is
			// ignored.
			if(matchPattern(context.getLocale(), lang) == match)
				parseAppInfoElement(element, elName, context);
			return;
		}
		
		// Build Type
		String buildType = element.getAttribute("buildtype");
		if(buildType != null && buildType.length() > 0)
		{
			if(matchPattern(context.getBuildType(), buildType) == match)
				parseAppInfoElement(element, elName, context);
			return;
		}

		// Omit
		String omit = element.getAttribute("omit");
		if(omit != null && omit.length() > 0)
		{
			if(matchPattern(context.getOmit(), omit) == match)
				parseAppInfoElement(element, elName, context);
			return;
		}

		// Release Compatibility
		String relCompat = element.getAttribute("release");
		if(relCompat != null && relCompat.length() > 0)
		{
			if(matchPattern(context.getReleaseCompatibility().toString(), relCompat) == match)
				parseAppInfoElement(element, elName, context);
			return;
		}

		String caseVal = element.getAttribute("case");
		if(caseVal != null && caseVal.length() > 0)
		{
			Case theCase = Case.find(caseVal);
			// An unrecognized case value is fatal rather than treated as a non-match.
			if(theCase == null)
			{
                Log.logError("error.badcase", caseVal);
                throw new BuildStopException();
			}
			if(context.isCase(theCase) == match)
				parseAppInfoElement(element, elName, context);
			return;
		}
		
		// An if or ifnot with none of the five attributes stops the build.
		Log.logError("error.noif");
		throw new BuildStopException();
	}
	
	private boolean matchPattern(String value, String regexp)
	{
		Pattern pat = s_patterns.get(regexp);
		if(pat == null)
		{
			pat = Pattern.compile(regexp);
			s_patterns.put(regexp, pat);
		}
		
		// matches() needs the whole value to fit, so the regex "a.*" accepts "abc" but the regex
		// "a" does not.
		return pat.matcher(value).matches();
	}
	
	private void parseErrorElement(Element element) throws BuildStopException
	{
		String msg = element.getAttribute("msg");
		Log.logError("error.msg", msg);
		
		String continueOpt = element.getAttribute("continue");
		// Only continue="true", in any letter case, lets parsing go on after the message is
		// logged.
		if("true".equalsIgnoreCase(continueOpt))
			return;
		
		throw new BuildStopException();
	}
	
	static boolean isComplexContent(XSDTypeDefinition typeDef)
	{
		if(typeDef instanceof XSDComplexTypeDefinition)
			return ((XSDComplexTypeDefinition) typeDef).getContentType() instanceof XSDParticle;
		return false;
	}
	
}
