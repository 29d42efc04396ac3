package com.ibm.dltj.ml.feature;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.common.io.FileIO;
import com.ibm.dltj.fst.CharacterMap;
import com.ibm.dltj.netgeneric.BuildNode;
import com.ibm.dltj.netgeneric.BuildNodeBase;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.NetGenericReadOnly;
import com.ibm.dltj.netgeneric.PayloadManipulator;
import com.ibm.dltj.util.ArrayUtils;
import com.ibm.dltj.util.IntArray;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Assign values to features.
 */
public abstract class FeatureValueMapping implements FeatureMapping, Initializer {
    /**
     * Maps Strings to character indexes.
     */
    protected final CharacterMap _charMap;
    /**
     * Maps the character sequence of a feature label to its feature index.<br>
     * Payload values in this net are feature labels to feature indexes.
     */
    protected NetGeneric _featureMap;
    /**
     * Holds the values associated with paths of features.<br>
     * Payload values within this net are stored from index {@link #PAYLOAD} up to the first link index.
     */
    protected NetGeneric _valueStore;
    /**
     * If the feature mapping is editable. By default not.
     */
    private boolean _editable = false;

    /**
     * First index used for payload values.
     */
    protected static final int PAYLOAD = 2;

    /**
     * Constructor.
     */
    protected FeatureValueMapping(final int payloadSize, @NonNull final CharacterMap charMap) throws DLTException {
        // The payload width must be non-negative. The value store adds PAYLOAD on top of it, so
        // payload slots run from index 2 up to the first link index.
        assert payloadSize >= 0;
        assert charMap != null;

        /*
         * We need to allocate space for feature values.
         */
        _valueStore = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, payloadSize + PAYLOAD, this);
        /*
         * The minimum element size is set to 4.
         */
        _featureMap = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, 4, this);

        _charMap = charMap;

        /*
         * We have created two default nets. Finish filling them out.
         */
        initialize();
    }

    /**
     * Constructor for use when loading from disk/memory. The caller creates the charmap that add feature needs.
     *
     * @param istream      the data stream to start reading there.
     * @param charMap      character map.
     * @throws IOException  if one is thrown while reading the stream.
     * @throws DLTException if one is thrown while building a net.
     */
    protected FeatureValueMapping(@NonNull final DataInput istream, @NonNull final CharacterMap charMap) throws IOException, DLTException {
        assert istream  != null;
        assert charMap != null;

        /*
         * Create the right size of value storage.
         */
        final int firstLinkIndex = istream.readInt();
        // The read order must match save(): first link index, then max index, then the value store
        // net, then the feature map net.
        final int maxIndex = istream.readInt();
        _valueStore = NetGenericFactory.load(istream, firstLinkIndex, maxIndex, this);

        /*
         * The minimum element size is set to 4.
         */
        _featureMap = NetGenericFactory.load(istream, 4, charMap.getMaxIndex(), this);

        _charMap = charMap;

        /*
         * We have created two default nets. Finish filling them out.
         */
        initialize();
    }

    /**
     * Every payload element in the nets is an integer, so set up the payload manipulators so we copy properly.
     */
    protected void initialize() {
        // Payload slots of both nets hold plain ints. Every slot from PAYLOAD up to the first link
        // index needs the SimpleInteger manipulator so it is copied correctly when nets are
        // modified.
        for (int i = PAYLOAD; i < _valueStore.getFirstLinkIndex(); i++) {
            _valueStore.setPayloadManipulator(i, PayloadManipulator.SimpleInteger);
        }

        for (int i = PAYLOAD; i < _featureMap.getFirstLinkIndex(); i++) {
            _featureMap.setPayloadManipulator(i, PayloadManipulator.SimpleInteger);
        }

        // This must run again whenever _featureMap is replaced, as in trimToSize(), so the
        // character map follows the new net.
        _charMap.attachToNet(_featureMap);
    }

    @Override
    public void startModify() throws DLTException {
        // The character map is opened first because adding a feature can grow it before the
        // feature map records the new path.
        _charMap.startModify();
        _featureMap.startModify();
        _valueStore.startModify();
    }

    @Override
    public void endModify() {
        _charMap.endModify();
        _featureMap.endModify();
        _valueStore.endModify();
    }

    @Override
    public void reset() {
        _charMap.reset();
        _featureMap.reset();
        _valueStore.reset();
    }

    /**
     * Save this to a data stream.<br>
     * Note that we don't write the character map.
     *
     * @param ostream the stream to save it into.
     * @throws IOException  if one thrown while writing the stream.
     * @throws DLTException if one thrown while writing the stream.
     */
    public void save(@NonNull final DataOutput ostream) throws IOException, DLTException {
        /*
         * Save the value store size parameters.
         */
        ostream.writeInt(_valueStore.getFirstLinkIndex());
        ostream.writeInt(_valueStore.getMaxIndex());

        /*
         * Save the two nets that make us up.
         */
        NetGenericFactory.save(ostream, _valueStore);
        NetGenericFactory.save(ostream, _featureMap);
    }

    @Override
    public boolean isEditable() {
        return _editable;
    }
    
    public void setEditable(final boolean editable) {
        _editable = editable;
    }

    /**
     * Does an addFeature ... making a special index iterator.
     *
     * @param featureList a list of strings to feature them.
     * @return the index iterator used to make the additions, in case one wants it to add to values and their like.
     */
    @NonNull
    NetGeneric.IndexIterator addFeature(@NonNull final List<String> featureList) {
        // Nothing is added when this method is called. Each label becomes a feature only when
        // first() or next() is consumed, for example by getEntry or attachFSA in addValue. The
        // list must not be empty, because first() always calls get(0).
        return new NetGeneric.IndexIterator() {
            private int _idx = 0;

            @Override
            public int first() {
                try {
                    _idx = 0;
                    return addFeature(featureList.get(_idx));
                }
                catch (DLTException e) {
                    // A failed addition returns 0, which ends the iteration early instead of
                    // propagating the exception.
                    return 0;
                }
            }

            @Override
            public int next() {
                // Once the last label has been returned, 0 signals the end of the sequence.
                if (++_idx == featureList.size()) {
                    return 0;
                }
                try {
                    return addFeature(featureList.get(_idx));
                }
                catch (DLTException e) {
                    return 0;
                }
            }
        };
    }

    @Override
    public int addFeature(@NonNull final CharSequence key) throws DLTException {
        return addFeature(_charMap.makeAddingIterator(key));
    }

    @Override
    public int addFeature(@NonNull final NetGeneric.IndexIterator it) throws DLTException {
        int val = _featureMap.getEntry(it);

        // -1 means the key is absent. An existing key keeps its index, so adding a duplicate
        // returns the same value.
        if (val != -1) {
            return val;
        }

        /*
         * Set up the value to be the max index in the value store, and note that we now have one more index in that
         * store.
         */
        val = _valueStore.getMaxIndex();
        _featureMap.modifyEntry(it, new NetGeneric.ChangeEncapsulator.Setter(val));
        // New feature indexes are drawn from the value store's max index. If it is 5, the new
        // feature gets 5 and the max becomes 6, so indexes stay dense and inverseMap() can size
        // its array from it.
        _valueStore.setMaxIndex(val + 1);

        return val;
    }

    @Override
    public int getFeature(@NonNull final CharSequence key) {
        final CharacterMap charMap = _charMap;
        final NetGenericReadOnly featureMap = _featureMap;

        int node = featureMap.first_base();

        for (int i = 0; i < key.length(); i++) {
            final int ch = charMap.translate(key.charAt(i));
            if (!featureMap.transitionPresent(node, ch)) {
                // Returning 1 means there is no such feature. The same value is used at every
                // miss.
                return 1;
            }
            node = featureMap.transitionValue(node, ch);
        }
        /*
         * 3 ends the key; 1 means there is no such feature.
         */
        return featureMap.takeTransition(node, 3,
                1);
    }

    @Override
    public int getFeature(@NonNull final NetGeneric.IndexIterator it) {
        final NetGenericReadOnly featureMap = _featureMap;

        int node = featureMap.first_base();
        // This form expects the sequence to be terminated by index 3, the end-of-key transition,
        // not by 0.
        for (int ch = it.first(); ch != 3; ch = it.next()) {
            if (!featureMap.transitionPresent(node, ch)) {
                return 1;
            }
            node = featureMap.transitionValue(node, ch);
        }
        return featureMap.takeTransition(node, 3,
                1);
    }

    /**
     * Adds a value to a particular index.
     *
     * @param itr    the index to add values to.
     * @param values a set of values to associate with the label (feature).
     * @throws DLTException if the values cannot be added.
     */
    public abstract void addValue(@NonNull final NetGeneric.IndexIterator itr, @NonNull final double[] values) throws DLTException;

    /**
     * Adds a payload value to the index specified.
     *
     * @param itr     the index to add values to.
     * @param payload a payload. Note: this is wrapped by reference, so whatever is passed in had better be kept around
     *                and not changed.
     * @throws DLTException if a totally unrecoverable error is encountered.
     */
    protected void addValue(@NonNull final NetGeneric.IndexIterator itr, @NonNull final int[] payload) throws DLTException {
        /*
         * If there is already a node there, nuke it.
         */
        if (_valueStore.getEntry(itr) != -1) {
            // The old value subtree is detached before attaching the new one.
            _valueStore.modifyEntry(itr, new NetGeneric.ChangeEncapsulator.Setter(-1));
        }

        /*
         * Attach the value before the itr so that we can find it later.
         */
        _valueStore.attachFSA(itr, new BuildNodeBase() {
            @Override
            public BuildNode getChild() {
                // Zero entries are never stored, so reading an absent slot later with a default of
                // 0 gives back the same array.
                if (payload[depth] == 0) {
                    return null;
                }
                return makeAssignedNode(payload[depth]);
            }

            @Override
            public int getIndex() {
                // Slot i of the payload is stored on transition i + PAYLOAD. For example,
                // payload[0] goes to index 2.
                return depth + PAYLOAD;
            }

            @Override
            public boolean nextTransition() {
                do {
                    // Zero entries are skipped entirely, and iteration stops at the end of the
                    // payload array.
                    depth++;
                } while (depth < payload.length && payload[depth] == 0);

                return depth < payload.length;
            }

            @Override
            public String toString() {
                return Arrays.toString(payload);
            }
        });
    }


    /**
     * Gets a value associated with a particular index.
     *
     * @param itr   the index to work on.
     * @param theta the array to copy values into. It is left unchanged if the index has no value.
     */
    public void getValue(@NonNull final NetGeneric.IndexIterator itr, @NonNull final float[] theta) {
        /*
         * Get the node that identifies the feature.
         */
        final int node = _valueStore.getEntry(itr);

        // -1 means no value was ever attached for this path. In that case theta is left untouched.
        if (node == -1) {
            /*
             * no value for anything.
             */
            return;
        }

        getValue(node, theta);
    }

    /**
     * Get a value from a node.  For subclasses.
     *
     * @param node  a node to be interpreted specially.
     * @param theta an array to copy the values into.
     */
    public abstract void getValue(final int node, @NonNull final float[] theta);

    /**
     * Gets the value storage set up.
     *
     * @return the value store net used.
     */
    public NetGeneric getValueStore() {
        return _valueStore;
    }

    /**
     * Gets the size of the value vector used.
     *
     * @return the size of the value array that this mapping has.
     */
    public int getValueVectorSize() {
        /*
         * The max vector size that we have in the field is the first link index, minus the number of initial nodes.
         */
        return _valueStore.getFirstLinkIndex() - PAYLOAD;
    }

    @Override
    @NonNull
    public String[] inverseMap() {
        // The array is sized by the value store's max index because addFeature draws feature
        // indexes from it. Indexes never assigned stay null.
        final String[] backMap = new String[_valueStore.getMaxIndex()];
        inverseMap(_featureMap.first_base(), "", backMap);
        return backMap;
    }

    /**
     * A recursive function to create an inverse map from index to label.
     *
     * @param soFar   the string so far.
     * @param backMap the inverse map to add to.
     */
    private void inverseMap(final int node, final String soFar, final String[] backMap) {
        /*
         * Does it have a valid value? If it does, we need to add it in.
         */
        final NetGeneric net = _featureMap;

        // Transition 3 ends a key, and its value is the feature index of the label spelled so far.
        if (net.transitionPresent(node, 3)) {
            backMap[net.transitionValue(node, 3)] = soFar;
        }

        // Only link indexes are characters. Payload slots below the first link index are not
        // walked.
        for (int i = net.getFirstLinkIndex(); i < net.getMaxIndex(); i++) {
            if (net.transitionPresent(node, i)) {
                inverseMap(net.transitionValue(node, i), soFar + _charMap.invert(i), backMap);
            }
        }
    }

    /**
     * Compresses the value store.
     *
     * @return this mapping, in a form that will return the same values for the features whose values were stored.
     */
    @NonNull
    public FeatureValueMapping trimToSize() throws DLTException {
        // The inverse map must be taken before the nets are replaced, because it reads the old
        // feature map.
        final String[] inverseMap = inverseMap();

        /*
         * Move the value store into a new value store, and whack the old ones.
         */
        final NetGeneric valueStore = _valueStore;
        final NetGeneric featureMap = _featureMap;

        // The new nets keep the same first link index, so the payload width and
        // getValueVectorSize() are unchanged.
        _valueStore = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, _valueStore.getFirstLinkIndex(), this);
        _featureMap = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, _featureMap.getFirstLinkIndex(), this);

        /*
         * Now initialize that.
         */
        initialize();

        /*
         * Now fill up data.
         */
        final List<String> path = new ArrayList<String>();
        // Only features that appear on a path with a stored value are re-added. They get new
        // indexes in the order visited, so indexes obtained before trimming are no longer valid.
        trimToSize(valueStore, valueStore.first_base(), path, inverseMap);

        return this;
    }

    /**
     * Actually does the work of re-locating values into a new net.
     *
     * @param net        the old net to work with.
     * @param node       the node being visited.
     * @param path       the path taken to this node.
     * @param inverseMap the label that each index means.
     */
    private void trimToSize(@NonNull final NetGeneric net, final int node, @NonNull final List<String> path, @NonNull final String[] inverseMap) throws DLTException {
        final int[] values = new int[net.getFirstLinkIndex() - PAYLOAD];

        /*
         * Collect the values for that node.
         */
        for (int i = 0; i < values.length; i++) {
            // An absent payload slot reads as 0, matching the way addValue never stores zeros.
            values[i] = net.takeTransition(node, i + PAYLOAD, 0);
        }

        /*
         * If there were nodes that weren't blank, we want to save them.
         */
        if (!ArrayUtils.isEmpty(values)) {
            /*
             * now we gotta go build the index iterator that lets us add to the new FVM we are building.
             */
            NetGeneric.IndexIterator itr = addFeature(path);

            /*
             * add it on in.
             */
            addValue(itr, values);
        }

        /*
         * Walk all the transitions, and for each link index that has a transition defined, well, walk those too.
         */
        final int[] transitions = net.gatherNodeLinks(node);
        for (final int t : transitions) {
            /*
             * t is a feature index
             */
            path.add(inverseMap[t]);
            // t is an index from the old feature map. It is turned back into its label so that
            // addFeature(path) assigns an index in the new map.
            trimToSize(net, net.transitionValue(node, t), path, inverseMap);
            // Removing the label restores the path before the next sibling is visited.
            path.remove(path.size() - 1);
        }

    }

    /**
     * Dumps the feature value map to an output stream. This method adds a header and footer.
     *
     * @param writer    the PrintWriter to print the dump to.
     * @param labelSet  the set of labels used. The index into labelSet is the index of the value associated with that
     *                  label.
     * @param format    the NumberFormat to use to output values.
     */
    public void dump(@NonNull final PrintWriter writer, @NonNull final List<String> labelSet,
                     @NonNull final NumberFormat format) {
        final String[] inverseMap = inverseMap();

        writer.println("[Contents]");

        /*
         * Dump the contents of the value store.
         */
        dump(writer, _valueStore.first_base(), "", inverseMap, labelSet, format);

        writer.println();
        writer.println();

        writer.println("[Statistics]");
        /*
         * Collect statistics on the two nets.
         */
        final ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        // Statistics are captured in a byte buffer so they can be written through the PrintWriter.
        // The buffer is reset between the two nets so their outputs do not mix.
        _featureMap.printStatistics(new PrintStream(ostream));

        writer.print("feature map: ");
        writer.print(new String(ostream.toByteArray(), FileIO.DEFAULT_CHARSET));

        ostream.reset();
        _valueStore.printStatistics(new PrintStream(ostream));

        writer.print("value store: ");
        writer.print(new String(ostream.toByteArray(), FileIO.DEFAULT_CHARSET));
    }

    /**
     * Actually does the work of dumping values out.
     *
     * @param writer     the PrintWriter to print the dump to.
     * @param node       the node being visited.
     * @param soFar      the path taken to this node.
     * @param inverseMap the inverse map to use.
     * @param labelSet   the set of labels that each index means.
     * @param format     the NumberFormat to use to output values.
     */
    private void dump(@NonNull final PrintWriter writer, final int node, @NonNull final String soFar, @NonNull final String[] inverseMap,
                      @NonNull final List<String> labelSet, @NonNull final NumberFormat format) {
        final NetGeneric net = _valueStore;

        /*
         * Collect the values for this specific node.
         */
        final float[] theta = new float[net.getFirstLinkIndex() - PAYLOAD];
        getValue(node, theta);

        if (!ArrayUtils.isEmpty(theta)) {
            writer.print(soFar);
            writer.print(" -> {");
            for (int i = 0; i < theta.length; i++) {
                if (theta[i] != 0) {
                    // Zero values print as an empty field. For example, {0.5, 0, 2} prints as
                    // "{0.5, , 2}" in the given format.
                    writer.print(format.format(theta[i]));
                }
                if (i != theta.length - 1) {
                    writer.print(", ");
                }
            }
            writer.println('}');

        }

        /*
         * Walk all the transitions, and for each link index that has a transition defined, well, walk those too.
         */
        final int[] transitions = net.gatherNodeLinks(node);
        for (final int t : transitions) {
            /*
             * t is a feature index
             */
            dump(writer, net.transitionValue(node, t), soFar + '/' + inverseMap[t], inverseMap, labelSet, format);
        }
    }

    /**
     * Converts an iterator to an array of integers.
     *
     * @param itr the iterator to convert. The traversed nodes are left in the object being iterated through.
     * @return the IntArray representation of the iterator, ending with the terminating 0.
     */
    @NonNull
    public IntArray toArray(@NonNull final NetGeneric.IndexIterator itr) {
        final IntArray array = new IntArray();
        // The iterator must eventually return 0, or this loop never ends. For the iterator
        // returned by addFeature(List), walking it here also adds the features.
        int node = itr.first();
        while (true) {
            array.add(node);
            if (node == 0) {
                break;
            }
            node = itr.next();
        }

        array.trimToSize();

        return array;
    }
}
