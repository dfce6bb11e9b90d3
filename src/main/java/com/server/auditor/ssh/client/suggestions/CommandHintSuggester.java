/*
 * Turns a typed query into the rows shown, grouped under section headers. Candidates sit in two
 * lists: filteredItems, which also receives the ssh, mosh and telnet hints, and allItems. setQuery
 * lowercases the text, applyArgs adjusts the hints and seeds matchingItems from filteredItems,
 * filterCandidates narrows matchingItems once per whitespace-separated word, and updateDisplayed
 * rebuilds displayedItems. With filtering off, each filterCandidates call resets matchingItems to
 * allItems, so the text does not narrow the result.
 */
package com.server.auditor.ssh.client.suggestions;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SectionHeaderItem;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItemFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CommandHintSuggester {

    private boolean filtering;
    private String[] lastArgs = null;

    private static final String[] emptyArgs = new String[0];
    /**
     * Template rows under the suggestions header; the first space-separated word of each title is
     * the command that applyCommandHints matches against the first query word.
     */
    private static final SuggestionItem sshHint = SuggestionItemFactory.create(
            "ssh [user@]host[:port]",
            R.string.suggestions,
            "ssh ");

    private static final SuggestionItem moshHint = SuggestionItemFactory.create(
            "mosh [user@]host[:port]",
            R.string.suggestions,
            "mosh ");

    private static final SuggestionItem telnetHint = SuggestionItemFactory.create(
            "telnet [-l user] host [port]",
            R.string.suggestions,
            "telnet ");

    private final List<SuggestionItem> displayedItems = new ArrayList<>();
    private final List<SuggestionItem> filteredItems = new ArrayList<>();
    private final List<SuggestionItem> allItems = new ArrayList<>();
    /**
     * Working set narrowed in place by filterCandidates and returned by reference, so setQuery
     * copies it before anything else changes it.
     */
    private final List<SuggestionItem> matchingItems = new ArrayList<>();

    private void updateDisplayed(Collection<? extends SuggestionItem> collection) {
        displayedItems.clear();
        for (SuggestionItem item : collection) {
            appendItem(item);
        }
    }

    /**
     * With no args, any missing hint is inserted at the front in the order telnet, mosh, ssh, so
     * three fresh inserts end up as ssh, mosh, telnet. Otherwise a hint is kept or added when its
     * command word contains args[0] and removed when not: for "sh", ssh and mosh stay and telnet
     * is removed.
     */
    private void applyCommandHints(String[] args) {
        if (args.length == 0) {
            if (!filteredItems.contains(telnetHint)) {
                filteredItems.add(0, telnetHint);
            }
            if (!filteredItems.contains(moshHint)) {
                filteredItems.add(0, moshHint);
            }
            if (!filteredItems.contains(sshHint)) {
                filteredItems.add(0, sshHint);
            }
        } else {
            if (moshHint.getTitle().toString().split(" ")[0].contains(args[0])) {
                if (!filteredItems.contains(moshHint)) {
                    filteredItems.add(0, moshHint);
                }
            } else {
                filteredItems.remove(moshHint);
            }
            if (telnetHint.getTitle().toString().split(" ")[0].contains(args[0])) {
                if (!filteredItems.contains(telnetHint)) {
                    filteredItems.add(0, telnetHint);
                }
            } else {
                filteredItems.remove(telnetHint);
            }
            if (sshHint.getTitle().toString().split(" ")[0].contains(args[0])) {
                if (!filteredItems.contains(sshHint)) {
                    filteredItems.add(0, sshHint);
                }
            } else {
                filteredItems.remove(sshHint);
            }
        }
    }
    
    /**
     * When filtering, only items whose matches(text) is true survive, so successive calls for the
     * words of one query keep just the items matching all of them; the starting set comes from
     * applyArgs.
     */
    private Collection<SuggestionItem> filterCandidates(String text) {
        if (!isFiltering()) {
            matchingItems.clear();
            matchingItems.addAll(allItems);
        } else {
            List<SuggestionItem> newMatchingItems = new ArrayList<>();
            for (SuggestionItem item : matchingItems) {
                if (item.matches(text)) {
                    newMatchingItems.add(item);
                }
            }
            matchingItems.clear();
            matchingItems.addAll(newMatchingItems);
        }

        return matchingItems;
    }

    /**
     * A header is added when the list is empty or the header id changes, so ids A, B, A give three
     * headers; an item with header id 0 joins the current section without one, unless it is first.
     */
    private void appendItem(SuggestionItem item) {
        if (this.displayedItems.size() != 0
                && (this.displayedItems.get(this.displayedItems.size() - 1).getHeaderResId() == item.getHeaderResId()
                || item.getHeaderResId() == 0)) {
            // The new item needs just to be appended, as it refers to the previous
            // contained one or to none at all
            displayedItems.add(item);
        } else {
            // The new item refers to a new header, so a section header must be appended to the list
            displayedItems.add(new SectionHeaderItem(item.getHeaderResId(), null));
            displayedItems.add(item);
        }
    }

    /**
     * Must run before filterCandidates: it resets matchingItems to filteredItems, including the
     * hints just adjusted, and empties displayedItems.
     */
    private void applyArgs(String[] args) {
        applyCommandHints(args);
        lastArgs = args;
        matchingItems.clear();
        matchingItems.addAll(filteredItems);
        displayedItems.clear();
    }

    public SuggestionItem getItem(int position) {
        return displayedItems.get(position);
    }

    public List<SuggestionItem> getDisplayedItems() {
        return displayedItems;
    }

    /**
     * Does not refresh displayedItems; a later setQuery is needed for the new item to appear.
     */
    void addCandidate(SuggestionItem item) {
        filteredItems.add(item);
        allItems.add(item);
    }

    public final void setQuery(String text) {
        Collection<SuggestionItem> searchResult = new ArrayList<>();
        text = text.toLowerCase(Locale.getDefault());

        if (text.isEmpty()) {
            applyArgs(emptyArgs);
            searchResult.addAll(filterCandidates(""));
        } else {
            // Leading whitespace yields an empty first arg, which every hint's command word
            // contains, so all three hints stay.
            String[] args = text.split("\\s+");
            applyArgs(args);
            Collection<SuggestionItem> curSearchResult = new ArrayList<>();
            for (String arg : args) {
                curSearchResult = filterCandidates(arg);
            }
            searchResult.addAll(curSearchResult);
        }

        updateDisplayed(searchResult);
    }

    /**
     * The display is rebuilt from allItems whatever the filtering flag is; filteredItems is only
     * read on the next setQuery.
     */
    void setSource(List<SuggestionItem> filteredSrc, List<SuggestionItem> allSrc) {
        filteredItems.clear();
        filteredItems.addAll(filteredSrc);
        allItems.clear();
        allItems.addAll(allSrc);
        displayedItems.clear();
        for (SuggestionItem item : allItems) {
            appendItem(item);
        }
    }

    void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    public String[] getLastArgs() {
        return lastArgs;
    }

    public int getCount() {
        return displayedItems.size();
    }

    public boolean isFiltering() {
        return filtering;
    }
}
