/*
 * Holds a sequence field whose value is a NativeSequence, possibly nested to several levels. rank
 * is the nesting depth and elemType is the type code of the innermost elements. An int[] index
 * addresses the value by taking one step per nesting level, and every entry but the last must land
 * on a nested NativeSequence. The getters compare the index length with rank before walking the
 * index. The setters create any missing nested sequences along the way, so the caller does not
 * have to build the intermediate levels first.
 */
package COM.velderia.api.client;

/*
 * This class represents sequence fields.
 *
 * This implementation contains a NativeSequence
 */

public class NativeSequenceField extends NativeField {
  /**
   * Nesting depth: an index of length rank addresses one element, and an index of length rank - 1
   * addresses one innermost sequence.
   */
  private int rank;
  /**
   * Type code of the innermost elements; 129 is the sequence code in NativeType.getClassForType.
   */
  private short elemType;

  public NativeSequenceField(String name, short elemType, short packHints)
  throws BrokerException {
    this(name, elemType, 1, packHints);
  }

  public NativeSequenceField(String name, short elemType, int rank,
                             short packHints)
  throws BrokerException {
    this.name = name;
    type = 129;
    this.rank = rank;
    this.elemType = elemType;
    // Only a rank-1 field holds elements directly; deeper fields hold nested sequences at the top
    // level, so that level is typed 129. For example, rank 2 with elemType 4 gives a top-level
    // sequence typed 129.
    value = new NativeSequence(rank == 1 ? elemType
                               : (short)129, name);
    this.packHints = packHints;
  }

  public NativeSequenceField(String name, NativeSequence value)
  throws BrokerException {
    this.name = name;
    type = 129;
    // rank starts at 0 and elemType at 129 so that setElementTypeAndRank can count levels and tell
    // whether it found a leaf type.
    rank = 0;
    elemType = 129;
    this.value = value;
    setElementTypeAndRank(this, value);
  }

  // use for duplicating fields only
  private NativeSequenceField() {
  }

  /**
   * Whole-value access is rejected; values are read through the index-based methods.
   */
  public Object getValue(short type) throws BrokerException {
    throw new BrokerInvalidTypeException(6246, 1321);
  }

  // a sequence field has no single value that can be set
  public void setValue(Object newValue, short type) throws BrokerException {
    throw new BrokerInvalidTypeException(6230, 1321);
  }

  /**
   * The index length must equal rank: a longer index throws a field mismatch and a shorter one
   * throws an invalid type. For rank 2 and index {3,1}, the result is false if the outer length is
   * at most 3 or element 3 is null; otherwise it is whether the inner length exceeds 1.
   */
  public boolean elementExists(int[] index) throws BrokerException {
    if (rank < index.length)
      throw new BrokerFieldTypeMismatchException(6231, 1110, name);
    if (rank > index.length)
      throw new BrokerInvalidTypeException(6232, 1322);

    NativeSequence sequence = (NativeSequence)value;
    int l = index.length - 1;
    for (int i = 0; i < l; i++) {
      if (index[i] >= sequence.getLength())
        return false;
      Object e = sequence.getElement(index[i]);
      if (e == null)
        return false;
      if (e instanceof NativeSequence)
        sequence = (NativeSequence)e;
      else
        throw new BrokerFieldTypeMismatchException(6233, 1110, name);
    }
    // The last level is only checked against its length, so a null slot still counts as existing.
    return index[l] < sequence.getLength();
  }

  /**
   * The index must have exactly rank - 1 entries, which picks out one innermost sequence; its
   * elements from voffset are returned. A null on the path returns null.
   */
  public Object getElements(int[] index, int voffset, int length)
  throws BrokerException {
    if ((rank - 1) < index.length)
      throw new BrokerFieldTypeMismatchException(6234, 1110, name);
    if ((rank - 1) > index.length) // caller is requesting a vector or more
      throw new BrokerInvalidTypeException(6235, 1322);

    NativeSequence sequence = (NativeSequence)value;
    for (int i = 0; i < index.length; i++) {
      Object e = sequence.getElement(index[i]);
      if (e == null)
        return null;
      if (e instanceof NativeSequence)
        sequence = (NativeSequence)e;
      else
        throw new BrokerFieldTypeMismatchException(6236, 1110, name);
    }
    return sequence.getElements(voffset, length);
  }

  /**
   * Returns a stored NativeField as it is, and otherwise wraps the raw element in a new unnamed
   * NativeField carrying the sequence's element type.
   */
  public NativeField getElementValue(int[] index) throws BrokerException {
    if (rank < index.length)
      throw new BrokerFieldTypeMismatchException(6237, 1110, name);
    if (rank > index.length)
      throw new BrokerInvalidTypeException(6238, 1322);

    NativeSequence sequence = (NativeSequence)value;
    int l = index.length - 1;
    for (int i = 0; i < l; i++) {
      Object e = sequence.getElement(index[i]);
      if (e == null)
        return null;
      if (e instanceof NativeSequence)
        sequence = (NativeSequence)e;
      else
        throw new BrokerFieldTypeMismatchException(9473, 1110, name);
    }

    Object e = sequence.getElement(index[l]);
    if (e == null)
      return null;
    if (e instanceof NativeField)
      return (NativeField)e;
    // A struct-typed sequence (130) whose element is not a NativeField yields null rather than a
    // wrapper.
    if (sequence.getElementType() == 130)
      return null;
    else
      return new NativeField(null, sequence.getElementType(), e);
  }

  /**
   * Answers from rank and elemType alone, without reading the sequence; a shorter index names a
   * nested sequence, hence 129.
   */
  public short getElementType(int[] index) throws BrokerException {
    if (index == null)
      return elemType;
    if (rank < index.length)
      throw new BrokerFieldTypeMismatchException(9474, 1110, name);
    if (rank == index.length) /* caller is requesting an element */
      return elemType;
    else
      return 129; /* caller is requesting a vector */
  }

  /**
   * Unlike getElements, a shorter index is allowed: an empty index gives the top-level length, and
   * a null on the path gives 0.
   */
  public int getLength(int[] index) throws BrokerException {
    if ((rank - 1) < index.length)
      throw new BrokerFieldTypeMismatchException(6239, 1110, name);

    NativeSequence sequence = (NativeSequence)value;
    for (int i = 0; i < index.length; i++) {
      Object e = sequence.getElement(index[i]);
      if (e == null)
        return 0;
      if (e instanceof NativeSequence)
        sequence = (NativeSequence)e;
      else
        throw new BrokerFieldTypeMismatchException(6240, 1110, name);
    }
    return sequence.getLength();
  }

  /**
   * The index must have exactly rank - 1 entries; missing or null levels on the path are created
   * before the values are copied in.
   */
  public void setElements(int[] index, int vdestoffset, int vsrcoffset,
                          int length, Object values)
  throws BrokerException {
    if ((rank - 1) < index.length)
      throw new BrokerFieldTypeMismatchException(6241, 1110, name);
    if ((rank - 1) > index.length) // caller is requesting a vector or more
      throw new BrokerInvalidTypeException(9478, 1322);

    NativeSequence sequence = (NativeSequence)value;
    for (int i = 0; i < index.length; i++) {
      if (index[i] >= sequence.getLength()) {
        NativeSequence s;
        // Intermediate levels hold sequences (129) and receive the next index as their size
        // argument, while the last level holds elemType values and receives the copy length.
        if (i < (index.length - 1))
          s = new NativeSequence((short)129,
                                 index[i + 1], name);
        else
          s = new NativeSequence(elemType, length, name);
        sequence.setElement(index[i], s);
        sequence = s;
      }
      else {
        Object e = sequence.getElement(index[i]);
        if (e == null) {
          if (i < (index.length - 1))
            e = new NativeSequence((short)129, index[i + 1],
                                   name);
          else
            e = new NativeSequence(elemType, length, name);
          sequence.setElement(index[i], e);
        }
        if (e instanceof NativeSequence)
          sequence = (NativeSequence)e;
        else
          throw new BrokerFieldTypeMismatchException(9479, 1110, name);
      }
    }
    sequence.setElements(vdestoffset, vsrcoffset, length, values);
  }

  /**
   * Sets a single element; the index length must equal rank. Missing intermediate levels are
   * created empty. For rank 3 and index {0,2,5}, step 0 creates a 129 sequence, step 1 creates an
   * elemType sequence, and element 5 is set last.
   */
  public void setElementValue(int[] index, Object ivalue)
  throws BrokerException {
    if (rank < index.length)
      throw new BrokerFieldTypeMismatchException(6242, 1110, name);
    if (rank > index.length)
      throw new BrokerInvalidTypeException(6243, 1322);

    NativeSequence sequence = (NativeSequence)value;
    int l = index.length - 1;
    for (int i = 0; i < l; i++) {
      if (index[i] >= sequence.getLength()) {
        // there is no such element in the sequence,
        // so the nested sequence must be created
        NativeSequence s;
        // Level rank - 2 is the one directly above the leaves, so only that level gets elemType.
        if (i == rank - 2)
          // the innermost sequence holds elements of the element type
          s = new NativeSequence(elemType, 0, name);
        else
          // this cannot be the fundamental type
          s = new NativeSequence((short)129, 0, name);
        sequence.setElement(index[i], s);
        sequence = s;
      }
      else {
        Object e = sequence.getElement(index[i]);
        if (e == null) {
          // same reason for sequence creation as above
          NativeSequence s;
          if (i == rank - 2)
            s = new NativeSequence(elemType, 0, name);
          else
            s = new NativeSequence((short)129, 0, name);
          sequence.setElement(index[i], s);
          sequence = s;
        }
        else if (e instanceof NativeSequence)
          sequence = (NativeSequence)e;
        else
          throw new BrokerFieldTypeMismatchException(6244, 1110, name);
      }
    }
    sequence.setElement(index[l], ivalue);
  }

  /**
   * Resizes the sequence reached by the index, which may be shorter than rank - 1. Null levels are
   * created empty first, and an empty index resizes the top sequence.
   */
  public void setLength(int[] index, int length)
  throws BrokerException {
    if ((rank - 1) < index.length)
      throw new BrokerFieldTypeMismatchException(6245, 1110, name);

    NativeSequence sequence = (NativeSequence)value;
    for (int i = 0; i < index.length; i++) {
      Object e = sequence.getElement(index[i]);
      if (e == null) {
        // there is no sequence at this index,
        // so it must be created
        NativeSequence s;
        // When the index is shorter than rank - 1, the last sequence created here is typed 129,
        // not elemType.
        if (i == rank - 2)
          // the innermost sequence holds elements of the element type
          s = new NativeSequence(elemType, 0, name);
        else
          // this cannot be the fundamental type
          s = new NativeSequence((short)129, 0, name);
        sequence.setElement(index[i], s);
        sequence = s;
      }
      else if (e instanceof NativeSequence)
        sequence = (NativeSequence)e;
      else {
        throw new BrokerFieldTypeMismatchException(9484, 1110, name);
      }
    }
    sequence.setLength(length);
  }

  public int getRank() {
    return rank;
  }

  // derives rank and element type by descending into the first
  // non-empty nested sequence
  private static void setElementTypeAndRank(NativeSequenceField sf,
      NativeSequence seq)
  throws BrokerException {
    short et = seq.getElementType();
    // For a sequence of sequences of ints, the inner call sets elemType to 4 and rank to 1, then
    // the outer call raises rank to 2. If no non-null element leads to a leaf, rank stays 0 and
    // elemType stays 129.
    if (et == 129) {
      for (int i = 0; i < seq.getLength(); i++) {
        // Each non-null element of a 129-typed sequence is cast to NativeSequence.
        NativeSequence seqelem = (NativeSequence)seq.getElement(i);
        if (seqelem != null) {
          setElementTypeAndRank(sf, seqelem);
          // Levels are counted only once a leaf type has been found, so an all-null branch adds
          // nothing and the loop moves on to the next element.
          if (sf.elemType != 129) {
            sf.rank++;
            break;
          }
        }
      }
    }
    else {
      sf.elemType = et;
      sf.rank++;
    }
  }

  /**
   * Uses the private constructor so that no fresh sequence is built, then copies the fields and
   * takes the value from NativeSequence.duplicate instead of sharing the reference.
   */
  protected Object duplicate() throws BrokerException {
      NativeSequenceField dub = new NativeSequenceField();
      dub.name = name;
      dub.type = 129;
      dub.rank = rank;
      dub.elemType = elemType;
      dub.packHints = packHints;
      if (value != null)
        dub.value = ((NativeSequence)value).duplicate();
      return dub;
  }
}
