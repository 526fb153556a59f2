package com.prilatra.ads;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * LRU disk cache of one file per key, recorded in a journal (DIRTY, CLEAN key size, REMOVE, READ
 * lines), that holds the downloaded videos; eviction calls listener so the ready ads get checked.
 */
public final class DiskCache {
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes.
     */
    public static final long MAX_SIZE = 200L * 1024 * 1024;

    public final File dir;
    public final File journalFile;
    /**
     * Access order: iteration runs from least to most recently used, which trimToSize relies on,
     * and every get() counts as a use.
     */
    public final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(0, 0.75f, true);
    /**
     * Sum in bytes of the lengths of readable entries.
     */
    public long size;
    public Writer journal;
    public PendingAction listener;

    public DiskCache(File dir) {
        this.dir = dir;
        this.journalFile = new File(dir, "journal");
    }

    /** Opens the cache in dir: replays the journal, drops unfinished writes and rewrites it. */
    public static DiskCache open(File dir) throws IOException {
        dir.mkdirs();
        DiskCache cache = new DiskCache(dir);
        if (cache.journalFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(cache.journalFile))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.split(" ");
                    // A line without a key is skipped.
                    if (parts.length < 2) continue;
                    // This get() also moves the key to most recent, so replayed READ lines restore
                    // the LRU order.
                    Entry entry = cache.entries.get(parts[1]);
                    if ("REMOVE".equals(parts[0])) {
                        cache.entries.remove(parts[1]);
                    } else if (entry == null) {
                        entry = new Entry(cache, parts[1]);
                        cache.entries.put(parts[1], entry);
                    }
                    if ("CLEAN".equals(parts[0]) && parts.length > 2) {
                        entry.readable = true;
                        // A size that is not a number throws NumberFormatException, which ends the
                        // replay like a torn line.
                        entry.length = Long.parseLong(parts[2]);
                    }
                }
            } catch (RuntimeException e) {
                // a torn journal line: keep what was read before it
            }
        }
        // Keeps only entries that have a CLEAN record and a file on disk; keys with only a DIRTY
        // line are deleted.
        for (Iterator<Entry> i = cache.entries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.readable && entry.getCleanFile().exists()) {
                cache.size += entry.length;
            } else {
                entry.getCleanFile().delete();
                i.remove();
            }
            // Leftover .tmp files from unfinished writes are always discarded, even for kept
            // entries.
            entry.getDirtyFile().delete();
        }
        // Compacts the journal to one CLEAN line per surviving entry, in LRU order.
        cache.rebuildJournal();
        return cache;
    }

    private void rebuildJournal() throws IOException {
        if (journal != null) journal.close();
        // Written to a temp file and renamed over the journal, so it is replaced in one step.
        File tmp = new File(dir, "journal.tmp");
        try (Writer writer = new FileWriter(tmp)) {
            for (Entry entry : entries.values()) {
                writer.write("CLEAN " + entry.key + " " + entry.length + "\n");
            }
        }
        tmp.renameTo(journalFile);
        // Append mode, so later lines follow the rebuilt ones.
        journal = new FileWriter(journalFile, true);
    }

    private void writeJournal(String line) {
        try {
            journal.write(line + "\n");
            journal.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The entry's files when it is fully written, or null. */
    public synchronized Snapshot get(String key) {
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable || !entry.getCleanFile().exists()) {
            return null;
        }
        // Recorded so a reopen can restore this key's recency.
        writeJournal("READ " + key);
        return new Snapshot(new File[]{entry.getCleanFile()});
    }

    /** An editor for the key, or null while another edit of it is open. */
    public synchronized Editor edit(String key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            // A new key stays unreadable until a successful completeEdit.
            entry = new Entry(this, key);
            entries.put(key, entry);
        } else if (entry.editor != null) {
            // Only one editor per key at a time.
            return null;
        }
        entry.editor = new Editor(entry);
        writeJournal("DIRTY " + key);
        return entry.editor;
    }

    /** Ends an edit: on success the written file replaces the entry's file, else it is dropped. */
    public static void completeEdit(DiskCache cache, Editor editor, boolean success) {
        synchronized (cache) {
            Entry entry = editor.entry;
            // A stale editor is ignored, so completing the same edit twice does nothing.
            if (entry.editor != editor) {
                return;
            }
            entry.editor = null;
            File dirty = entry.getDirtyFile();
            if (success && dirty.exists()) {
                File clean = entry.getCleanFile();
                clean.delete();
                dirty.renameTo(clean);
                // Adjusts by the difference, e.g. replacing a 300-byte file with 500 bytes adds
                // 200. Nothing here trims, so size can exceed MAX_SIZE until trimToSize runs.
                cache.size += clean.length() - entry.length;
                entry.length = clean.length();
                entry.readable = true;
                cache.writeJournal("CLEAN " + entry.key + " " + entry.length);
            } else {
                dirty.delete();
                // A failed first write drops the key, while a failed rewrite keeps the old
                // readable file.
                if (!entry.readable) {
                    cache.entries.remove(entry.key);
                    cache.writeJournal("REMOVE " + entry.key);
                }
            }
        }
    }

    /** Deletes the entry unless it is being written; true if it was there. */
    public synchronized boolean removeEntry(String key) {
        Entry entry = entries.get(key);
        // An entry being written is never removed, so trimToSize skips it.
        if (entry == null || entry.editor != null) {
            return false;
        }
        entry.getCleanFile().delete();
        size -= entry.length;
        entries.remove(key);
        writeJournal("REMOVE " + key);
        return true;
    }

    /** Evicts the least recently used entries until the cache fits MAX_SIZE, then tells listener. */
    public void trimToSize() {
        boolean evicted = false;
        synchronized (this) {
            // Iterates over a copy so removeEntry can change the map; keys come oldest first.
            for (String key : new ArrayList<>(entries.keySet())) {
                if (size <= MAX_SIZE) break;
                evicted |= removeEntry(key);
            }
        }
        // Runs after the lock is released, and only when something was evicted.
        if (evicted && listener != null) {
            listener.execute();
        }
    }

    /** One cached key: its file is dir/key, and dir/key.tmp while being written. */
    public static final class Entry {
        public final DiskCache owner;
        public final String key;
        public long length;
        public boolean readable;
        public Editor editor;

        public Entry(DiskCache owner, String key) {
            this.owner = owner;
            this.key = key;
        }

        public File getCleanFile() {
            // The key is the file name, so it must be a valid name, not "journal" or
            // "journal.tmp", and not end in ".tmp", or it collides with another key's write file.
            return new File(owner.dir, key);
        }

        public File getDirtyFile() {
            return new File(owner.dir, key + ".tmp");
        }
    }

    /** Writes one entry; hasErrors is set when a write to its file failed. */
    public static final class Editor {
        public final Entry entry;
        /**
         * Set when a write or flush fails; the exception is still rethrown.
         */
        public boolean hasErrors;
        public boolean commited;

        public Editor(Entry entry) {
            this.entry = entry;
        }

        public DiskCache getOwner() {
            return entry.owner;
        }

        public OutputStream newOutputStream() throws IOException {
            // Each call truncates the .tmp file and starts it over.
            return new FilterOutputStream(new FileOutputStream(entry.getDirtyFile())) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    try {
                        out.write(b, off, len);
                    } catch (IOException e) {
                        hasErrors = true;
                        throw e;
                    }
                }

                @Override
                public void flush() throws IOException {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        hasErrors = true;
                        throw e;
                    }
                }
            };
        }

        /** Drops what was written, unless the edit was already committed. */
        public void abort() {
            // After a commit the edit is already finished, so abort does nothing.
            if (!commited) {
                completeEdit(entry.owner, this, false);
            }
        }
    }

    /** The files of a fully written entry. */
    public static final class Snapshot {
        public final File[] files;

        public Snapshot(File[] files) {
            this.files = files;
        }
    }
}
