/*
 * Steps forward and backward through the records whose names start with a key, ignoring case,
 * across the sorted record blocks of a FileRecordStore. It keeps three nodes, behind, current and
 * ahead. After each move it drops any neighbour whose name no longer matches, so nextMatch and
 * prevMatch tell whether another step exists. When a block's list ends, it has the store load the
 * adjacent block through nextIndex or prevIndex. That load replaces the store's current block, so
 * those indices must describe the block the cursor last loaded.
 */
package unnamed;

import java.util.NoSuchElementException;

class FileRecordCursor implements DataResource {
    private RecordNode current = null;
    private RecordNode ahead = null;
    private RecordNode behind = null;
    private boolean nextMatch = false;
    private boolean prevMatch = false;
    private String key = "";
    final FileRecordStore store;

    /**
     * Skips forward over names that sort before the key. It stops with ahead on the first match,
     * or clears ahead when a greater name or the list end comes first, which leaves nextMatch
     * false.
     */
    public FileRecordCursor(FileRecordStore store, RecordNode node, String s) {
        this.store = store;
        this.key = s;
        this.ahead = node;
        if (this.ahead != null) {
            while (this.ahead != null) {
                int i1 = CaseInsensitiveStrings.compareIgnoreCase(this.ahead.getName(), s);
                if (i1 == 0) {
                    this.nextMatch = true;
                    return;
                }
                if (i1 > 0) {
                    this.ahead = null;
                    return;
                }
                this.ahead = this.ahead.next;
            }
        } else {
            this.nextMatch = false;
            this.prevMatch = false;
        }
    }

    @Override
    public NamedData getPrimary() {
        if (!this.nextMatch) {
            throw new NoSuchElementException();
        }
        this.behind = this.current;
        this.current = this.ahead;
        this.ahead = this.findNext();
        this.updateMatches();
        return (NamedData) this.current;
    }

    @Override
    public boolean isValid() {
        return this.nextMatch;
    }

    @Override
    public NamedData getSecondary() {
        if (!this.prevMatch) {
            throw new NoSuchElementException();
        }
        // Mirrors getPrimary. findPrevious still reads behind here, which at this point is the
        // node just moved into current.
        this.ahead = this.current;
        this.current = this.behind;
        this.behind = this.findPrevious();
        this.updateMatches();
        return (NamedData) this.current;
    }

    @Override
    public boolean isComplete() {
        return this.prevMatch;
    }

    private void updateMatches() {
        if (this.ahead != null && CaseInsensitiveStrings.compareIgnoreCase(this.ahead.getName(), this.key) == 0) {
            this.nextMatch = true;
        } else {
            this.ahead = null;
            this.nextMatch = false;
        }
        if (this.behind != null && CaseInsensitiveStrings.compareIgnoreCase(this.behind.getName(), this.key) == 0) {
            this.prevMatch = true;
        } else {
            this.behind = null;
            this.prevMatch = false;
        }
    }

    private RecordNode findPrevious() {
        RecordNode node = this.behind.previous;
        // At the head of a block, it loads the block named by prevIndex and walks to its last
        // record; -1 means there is none.
        if (node == null && this.store.prevIndex != -1) {
            node = this.store.readAllRecords(this.store.prevIndex);
            while (node.next != null) {
                node = node.next;
            }
        }
        return node;
    }

    private RecordNode findNext() {
        RecordNode node = this.ahead.next;
        if (node == null && this.store.nextIndex != -1) {
            node = this.store.readAllRecords(this.store.nextIndex);
        }
        return node;
    }
}
