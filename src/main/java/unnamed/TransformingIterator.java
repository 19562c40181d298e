/*
 * Iterates a mapped sequence lazily. Each next pulls one element from the source iterator, which
 * is made once at construction, and returns the sequence's transform applied to it. hasNext
 * delegates to the source iterator, and remove always throws.
 */
package unnamed;

import java.util.Iterator;

public final class TransformingIterator implements Iterator, Sized {
    public final Iterator iterator;
    public final MappedSequence sequence;

    public TransformingIterator(MappedSequence sequence) {
        this.sequence = sequence;
        this.iterator = ((ElementSequence) this.sequence.source).iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        return ((UnaryFunction) this.sequence.transform).invoke(this.iterator.next());
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
