/*
 * Walks the entries packed in an attribute-list byte range, from the given start offset up to size
 * bytes, and yields one NtfsAttributeListEntry per entry. The iterator reads each entry's 16-bit
 * length four bytes into it, builds the entry at the current offset, then moves forward by that
 * length.
 */
package controlfile;

import com.manager.explorer.util.Logger;
import com.manager.fs.impl.usb.fs.ntfs.NtfsAttributeListEntry;
import com.manager.fs.impl.usb.fs.ntfs.NtfsStructure;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NtfsAttributeList extends NtfsStructure {

    private static final String TAG = "";

    /**
     * Byte length of the list; the iterator stops once offset + 4 would pass it.
     */
    private long size;
    public NtfsAttributeList(byte[] data, int offset, long size) {
        super(data, offset);
        this.size = size;
    }

    public Iterator<NtfsAttributeListEntry> attributeIterator() {
        return new AttributeIterator();
    }

    private class AttributeIterator implements Iterator<NtfsAttributeListEntry> {

        private int offset = 0;
        private NtfsAttributeListEntry pending;

        @Override
        public boolean hasNext() {
            if (pending != null) {
                return true;
            }
            // With size 0x48 and entry lengths 0x20 and 0x28, the walk visits offsets 0 and 0x20,
            // then reaches 0x48, where 0x48 + 4 > 0x48 ends it.
            if (offset + 4 > size) {
                return false;
            }
            int attrLen = getUInt16(offset + 4);
            if (attrLen <= 0) {
                // corrupt data would otherwise never advance the offset
                Logger.e(TAG, "Invalid attribute length, preventing infinite loop. Data on disk may be corrupt.");
                return false;
            }

            // Caching the entry in pending lets repeated hasNext calls return true without moving
            // offset again, and next hands over and clears that cached entry.
            pending = new NtfsAttributeListEntry(NtfsAttributeList.this, offset);
            offset += attrLen;
            return true;
        }

        @Override
        public NtfsAttributeListEntry next() {
            return nextAttribute();
        }

        public NtfsAttributeListEntry nextAttribute() {
            if (!hasNext()) {
                throw new NoSuchElementException("Iterator has no more entries");
            }

            NtfsAttributeListEntry tmp = pending;
            pending = null;
            return tmp;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
