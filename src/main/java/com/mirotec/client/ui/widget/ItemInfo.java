/*
 * Plain mutable holder for the data of one list item: titles, text, flags, counts, an icon
 * resource, a URL and an arbitrary payload, each with a getter and setter. No setter checks its
 * argument, so nulls, negatives and any int are stored as given. A new instance has visible set to
 * true, every other flag false (including enabled and selected), numbers at 0 and references at
 * null. Nothing in this class reads one field to decide another; any meaning comes from the code
 * that consumes it.
 */
package com.mirotec.client.ui.widget;

/**
 * Generic item information.
 */
public class ItemInfo {
    private int viewType;
    private int count;
    private String title;
    private String subtitle;
    private String summary;
    private String label;
    private boolean selected;
    private boolean enabled;
    private boolean expanded;
    private String url;
    /**
     * This is the only field that defaults to true. Checked is set to false explicitly, which
     * equals its default anyway.
     */
    private boolean visible = true;
    private boolean checked = false;

    /**
     * A CharSequence rather than a String, so styled text with spans can be stored and handed back
     * unchanged.
     */
    private CharSequence text;
    private boolean clickable;
    private String hint;
    /**
     * An int resource id. The default, 0, is never a valid Android resource id.
     */
    private int iconRes;
    private int maxLines;
    /**
     * Typed as Object, so callers must cast. getPayload returns the same reference that was
     * stored.
     */
    private Object payload;

    private boolean loading;
    private boolean highlighted;
    private int priority;
    private boolean removable;
    private boolean bookmarked;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }
}
