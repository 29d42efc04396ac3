package com.ibm.dltj.builder;

import com.ibm.dltj.builder.ProcessingStackEntry.EntryType;
import com.ibm.dltj.builder.types.MemberTypeInfo;
import com.ibm.dltj.builder.types.TypeInfoSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Stack for processing elements of the input file. Each entry can be either NORMAL, or it can be a
 * COLLECTION, a GROUP or a MEMBER. A collection on the stack holds groups and members, while a
 * group holds a group of elements from the source file. See the definition of
 * ProcessingStackEntry for details.
 * <p>
 * The locator is used to report line numbers in errors.
 */
public class ProcessingStack {

    private final List<ProcessingStackEntry> _stack = new ArrayList<ProcessingStackEntry>();
    /**
     * The root is the bottom COLLECTION entry. _entryCollectionLast is the node new GROUP and
     * MEMBER entries attach to. Both are null after resetStack(false).
     */
    private CollectionData _entryCollectionRoot;
    private CollectionData _entryCollectionLast;
    private Locator _locator;

    /**
     * Create a new ProcessingStackEntry on the stack and return it.
     * 
     * @param entryType The type of the new entry.
     * @return The new entry on the stack.
     * @throws BuildStopException Thrown if there is no entry collection to be processed
     */
    public ProcessingStackEntry prepareStack(EntryType entryType) throws BuildStopException {
        if (Log.isTraceEnabled()) {
            Log.logTrace("trace.prepstack", entryType); //$NON-NLS-1$
        }

        ProcessingStackEntry stackEntry = new ProcessingStackEntry(entryType);

        // The entry is pushed before the collection check. After a BuildStopException it therefore
        // remains on the stack.
        _stack.add(stackEntry);

        // NORMAL entries live only on the stack and never enter the collection tree.
        if (entryType == EntryType.NORMAL) {
            return stackEntry;
        }

        // group and member definition should appear under a collection
        if (_entryCollectionLast == null) {
            Log.logError("error.nocollection", entryType.getName(), getCurrentLineNumber()); //$NON-NLS-1$
            throw new BuildStopException();
        }

        // The tree node is attached under the current insertion point. Only a GROUP then becomes
        // the new insertion point, so members are always leaves and later entries nest inside the
        // group until it is popped.
        CollectionData collData = new CollectionData(_entryCollectionLast, stackEntry);
        _entryCollectionLast.addChild(collData);

        if (entryType == EntryType.GROUP) {
            _entryCollectionLast = collData;
        }

        return stackEntry;
    }

    /**
     * Purge all contents from the stack and create an entry on the stack.
     * 
     * @param entryCollectionStack If true start an entry collection root
     */
    public void resetStack(boolean entryCollectionStack) {
        _stack.clear();

        // The bottom entry is a COLLECTION when a collection is being built, otherwise NORMAL.
        ProcessingStackEntry stackEntry = new ProcessingStackEntry(entryCollectionStack ? EntryType.COLLECTION
                : EntryType.NORMAL);
        _stack.add(stackEntry);

        if (Log.isTraceEnabled()) {
            Log.logTrace("trace.resetstack", stackEntry.getEntryType()); //$NON-NLS-1$
        }

        if (entryCollectionStack) {
            _entryCollectionRoot = new CollectionData(null, stackEntry);

            _entryCollectionLast = _entryCollectionRoot;
        } else {
            _entryCollectionRoot = null;
            _entryCollectionLast = null;
        }
    }

    /**
     * Remove the last entry from the end of the stack.
     * 
     * @return The entry removed.
     * @throws BuildStopException Thrown if the stack does not contain at least one entry.
     */
    public ProcessingStackEntry removeStackTail() throws BuildStopException {
        // An empty stack is reported with the current input line before the build stops.
        if (_stack.isEmpty()) {
            Log.logError("error.stackempty", getCurrentLineNumber()); //$NON-NLS-1$
            throw new BuildStopException();
        }

        ProcessingStackEntry result = _stack.remove(_stack.size() - 1);

        EntryType entryType = result.getEntryType();

        // Popping a GROUP moves the insertion point back up, undoing the descent in prepareStack.
        // Popping the root COLLECTION from resetStack(true) sets it to null, after which GROUP or
        // MEMBER entries fail with error.nocollection.
        if (entryType == EntryType.GROUP || entryType == EntryType.COLLECTION) {
            _entryCollectionLast = _entryCollectionLast.getParent();
        }

        if (Log.isTraceEnabled()) {
            Log.logTrace("trace.remtail", entryType); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Get the last entry from the end of the stack.
     * 
     * @return The entry at the end of the stack.
     * @throws BuildStopException Thrown if the stack does not contain at least one entry.
     */
    public ProcessingStackEntry getStackTail() throws BuildStopException {
        if (_stack.isEmpty()) {
            Log.logError("error.stackempty", getCurrentLineNumber()); //$NON-NLS-1$
            throw new BuildStopException();
        }

        return _stack.get(_stack.size() - 1);
    }

    /**
     * Process all MEMBER entries of the entry collection.
     * 
     * @param typeFactory The TypeInfoSupport passed to the members.
     * @throws SAXException Thrown if there are any errors in processing the entries.
     */
    public void processEntryCollection(TypeInfoSupport typeFactory) throws SAXException {
        if (Log.isTraceEnabled()) {
            Log.logTrace("trace.stackentrycoll"); //$NON-NLS-1$
        }

        List<ProcessingStackEntry> collectionAndGroups = new ArrayList<ProcessingStackEntry>();
        // Valid only after resetStack(true). Otherwise _entryCollectionRoot is null. Members are
        // processed depth first in the order they were added.
        _entryCollectionRoot.process(typeFactory, collectionAndGroups);
    }

    /**
     * True if there are no entries on the stack.
     * 
     * @return True if there are no entries on the stack.
     */
    public boolean isStackEmpty() {
        return _stack.isEmpty();
    }

    /**
     * Set the object for use in retrieving the current line number.
     * 
     * @param locator
     */
    public void setLocator(Locator locator) {
        _locator = locator;
    }

    /**
     * Without a locator the reported line number is 0.
     */
    private Integer getCurrentLineNumber() {
        if (_locator == null) {
            return new Integer(0);
        }

        return new Integer(_locator.getLineNumber());
    }

    /**
     * A node in the tree of COLLECTION, GROUP and MEMBER entries. It mirrors their nesting in the
     * input and outlives their removal from the stack.
     */
    private static class CollectionData {
        private final ProcessingStackEntry _stackEntry;
        private final CollectionData _parent;
        private final List<CollectionData> _children = new ArrayList<CollectionData>();

        CollectionData(CollectionData parent, ProcessingStackEntry stackEntry) {
            _parent = parent;
            _stackEntry = stackEntry;
        }

        void addChild(CollectionData child) {
            _children.add(child);
        }

        CollectionData getParent() {
            return _parent;
        }

        /**
         * Each member receives its ancestor entries from the root down, not including itself. For
         * example, root C containing group G containing member M gives M the list [C, G].
         */
        void process(TypeInfoSupport typeFactory, List<ProcessingStackEntry> collectionAndGroups) throws SAXException {
            if (_stackEntry.getEntryType() == EntryType.MEMBER) {
                processEntryMember(typeFactory, collectionAndGroups);
            }

            if (_children.isEmpty()) {
                return;
            }

            // Each level copies the list, so entries added for one branch are never seen by its
            // siblings.
            List<ProcessingStackEntry> childCollectionAndGroups = new ArrayList<ProcessingStackEntry>(
                    collectionAndGroups);
            childCollectionAndGroups.add(_stackEntry);

            Iterator<CollectionData> iter = _children.iterator();
            while (iter.hasNext()) {
                CollectionData child = iter.next();
                child.process(typeFactory, childCollectionAndGroups);
            }
        }

        private void processEntryMember(TypeInfoSupport typeFactory, List<ProcessingStackEntry> collectionAndGroups)
                throws SAXException {
            MemberTypeInfo entryMember = (MemberTypeInfo) _stackEntry.getData();

            entryMember.delayedEndElement(typeFactory, _stackEntry, collectionAndGroups);
        }
    }
}
