/*
 * Stores learned rules keyed by condition, keeping at most one rule per condition, and reads and
 * writes them as XML. Loading uses SAX: a rule-book element builds the tag handler from its
 * tag-set and tag-handler attributes, and each rule element is built from its attributes and
 * passed through add. Saving writes the same format, with rules in increasing priority order. A
 * rule-book element must precede its rules on load, and a handler must be set before save.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Dictionary extension implementing in-memory representation for
 * the unsupervised rule book resource file.
 */
class UnsupervisedRuleBook<T>
extends DefaultResource
{
	/**
	 * One rule per condition; add decides which rule is kept.
	 */
	private final Map<UnsupervisedRule.Condition<?, T>, UnsupervisedRule<T>> book;
	private TagHandler<T> handler;

	public static final String ID = "rule-book.xml";

	public UnsupervisedRuleBook()
	{
		this(ID);
	}

	public UnsupervisedRuleBook(String id)
	{
		super(id);
		book = new HashMap<UnsupervisedRule.Condition<?, T>, UnsupervisedRule<T>>();
	}

	@Override
	public void load(DataInputStream istream)
	throws IOException
	{
		try
		{
			// External general and parameter entities are disabled, so the parser does not resolve
			// them.
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final SAXParser parser =
			factory.newSAXParser();

			parser.parse(istream,
					new DefaultHandler()
			{
				// Processing instructions, such as the version one that save writes, are ignored.
				@Override
				public void processingInstruction(String target, String data) throws SAXException {
                }

                @Override
				public void startElement(String uri, String localname, String qName,
										 Attributes attributes) throws SAXException
				{
					if (qName.equals("rule-book"))
					{
						String _tag_set = null;
						String _tag_handler = null;
						
						String value;
						if ((value = attributes.getValue("tag-set")) != null)
						{
							_tag_set = value;
						}
						if ((value = attributes.getValue("tag-handler")) != null)
						{
							_tag_handler = value;
						}
						
						try
						{
							// Each rule-book element replaces the handler. Factory errors are
							// wrapped as SAXException and then reported as IOException.
							setHandler(
									DLTTagHandlerFactory.
									createHandler(_tag_set, _tag_handler));
						}
						catch (IllegalArgumentException e)
						{
							throw
							new SAXException(e);
						}
					}
					if (qName.equals("rule"))
					{
						// 0 when the attribute is absent; "next" gives 1 and any other value gives
						// -1.
						int context_location = 0; // invalid
						String value;
						if ((value = attributes.getValue("context-location")) != null)
						{
							context_location = "next".equals(value)?1:-1;
						}

						// must be either String or T
						Object context_feature = null;
						// The feature is a parsed tag or a plain word string, and context-tag wins
						// if both are given. Save tells the two apart with instanceof String.
						if ((value = attributes.getValue("context-tag")) != null)
						{
							// Relies on the handler built from an earlier rule-book element.
							context_feature = handler.parse(value);
						}
						else if ((value = attributes.getValue("context-word")) != null)
						{
							context_feature = value;
						}

						T tag_candidate = null;
						if ((value = attributes.getValue("tag-candidate")) != null)
						{
							tag_candidate = handler.parse(value);
						}
						
						T tag_assignment = null;
						if ((value = attributes.getValue("tag-assignment")) != null)
						{
							tag_assignment = handler.parse(value);
						}

						// Priority defaults to 1; a non-numeric value raises
						// NumberFormatException, which is reported as IOException.
						int priority = 1;
						if ((value = attributes.getValue("priority")) != null)
						{
							priority = Integer.parseInt(value);
						}
						
						UnsupervisedRule.Condition<?, T> rule_condition =
                			new UnsupervisedRule.Condition<>(context_feature,
                							      context_location,
                							      tag_candidate);

                		// Going through add means a repeated condition keeps its lowest-priority
                		// rule.
                		add(new UnsupervisedRule<T>(rule_condition, tag_assignment, priority));
					}
				}
			});
		}
		catch (ParserConfigurationException e)
		{
			throw
			new IOException(e.getMessage());
		}
		catch (SAXException e)
		{
			throw
			new IOException(e.getMessage());
		}
		catch (NumberFormatException e)
		{
			throw
			new IOException(e.getMessage());
		}
	}

	@Override
	public void save(DataOutputStream ostream)
	throws IOException
	{
		assert (handler != null);

		try
		{
			XMLStreamWriter writer =
			XMLOutputFactory.newInstance().createXMLStreamWriter(new OutputStreamWriter(ostream, "utf-8"));

			writer.writeStartDocument();
			// Records the library version; load ignores this instruction.
			writer.writeProcessingInstruction("languageware", "version=\"" + DLT.getStrVersion() + "\"");
			
			ArrayList<UnsupervisedRule<T> > list = new ArrayList<UnsupervisedRule<T> >(book.values());

			Collections.sort(list,
					         new Comparator<UnsupervisedRule<T>>()
			{
				public int compare(UnsupervisedRule<T> o1, UnsupervisedRule<T> o2) {
					// Ascending order: priorities 3 and 1 give 2, so the rule with priority 1
					// comes first.
					return o1.priority() - o2.priority(); // increasing order
				}
			}
			);

			writer.writeStartElement("rule-book");
			writer.writeAttribute("tag-set", handler.getType().getName());
			if (handler.getClass() != DefaultTagHandler.class)
			{
				writer.writeAttribute("tag-handler", handler.getClass().getName());
			}

        	for (UnsupervisedRule<T> rule : list)
			{
                final UnsupervisedRule.Condition<?, T> condition = rule.condition();
                writer.writeStartElement("rule");
                // Location 1 is written as "next" and any other value as "prev", which load reads
                // back as -1.
                writer.writeAttribute("context-location", (condition.location() == 1) ? "next" : "prev");
                // Word contexts go out as context-word; any other feature is treated as a tag and
                // formatted by the handler.
                if (condition.feature() instanceof String)
                {
                	writer.writeAttribute("context-word", (String) condition.feature());
                }
                else
                {
                	writer.writeAttribute("context-tag", handler.toString((T) condition.feature()));
                }
                writer.writeAttribute("tag-candidate", handler.toString(condition.chi()));
                writer.writeAttribute("tag-assignment", handler.toString(rule.predicate()));
                writer.writeAttribute("priority", Integer.toString(rule.priority()));
                writer.writeEndElement();
			}

			writer.writeEndElement();
			writer.writeEndDocument();
			// Flushes buffered output to ostream, which stays open.
			writer.flush();
		}
		catch (DLTException e)
		{
			throw
			new IOException(e.getMessage());
		}
		catch (XMLStreamException e)
		{
			throw
			new IOException(e.getMessage());
		}
		catch (FactoryConfigurationError e)
		{
			throw
			new IOException(e.getMessage());
		}
	}

	@Override
	public void close()
	throws IOException
	{
		book.clear();
		// Also drops the handler, unlike clear, so the next load rebuilds it.
		handler = null;
	}

	@Override
	public void clear()
	{
		book.clear();
	}

	public TagHandler<T> getHandler()
	{
		return handler;
	}

	public void setHandler(TagHandler<T> handler)
	{
		this.handler = handler;
	}

	public void add(UnsupervisedRule<T> rule)
	{
		// Keeps the rule with the smaller priority number. With an existing priority of 2, a new
		// rule at 5 is ignored and one at 1 replaces it; on a tie the existing rule stays.
		UnsupervisedRule<T> _rule = book.get(rule.condition());

		if (_rule == null ||
			_rule.priority() > rule.priority())
		{
			book.put(rule.condition(), rule);
		}
	}

	public UnsupervisedRule<T> get(UnsupervisedRule.Condition<?, T> condition)
	{
		return book.get(condition);
	}

	public int size()
	{
		return book.size();
	}
}
