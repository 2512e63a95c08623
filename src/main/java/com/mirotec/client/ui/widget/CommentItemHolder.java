/*
 * Builds one comment row view from plain strings: the constructor stores the data, inflates
 * hub_details_comment_item and fills it, and getView hands the finished row to the caller. The
 * header line shows the commenter's name, optionally followed by a reply marker and the replied-to
 * name, with both names coloured by ColorClickableSpan. The body line shows the reply text. A null
 * commenter name stops construction before inflation, so getView then returns null.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;

public class CommentItemHolder {
    private Context context = null;
    private View view = null;
    private ImageView commentIcon = null;
    private NetworkImageView commenterIcon = null;
    private TextView commenterContent = null;
    private TextView commentTime = null;
    private View divider = null;
    private TextView commentContent = null;

    private String commenterName = null;
    private String replyTo = "";
    private String replyContent = null;
    private String commenterIconPath = null;
    private String commentTimeText = null;
    private boolean showDivider = true;

    public CommentItemHolder(Context context, String commenterName, String replyTo,
                             String replyContent, String commenterIconPath, String commentTimeText,
                             boolean showDivider) {
        this.context = context;
        this.showDivider = showDivider;
        // initView runs only when setData accepted the data; otherwise every view field stays
        // null.
        if (setData(commenterName, replyTo, replyContent, commenterIconPath, commentTimeText)) {
            initView();
        }
    }

    private boolean setData(String commenterName, String replyTo, String replyContent,
                            String commenterIconPath, String commentTimeText) {
        if (commenterName == null) {
            return false;
        }

        // Normalised so the body text handed to commentContent is never null.
        if (replyContent == null) {
            replyContent = "";
        }

        this.commenterIconPath = commenterIconPath;
        this.commentTimeText = commentTimeText;
        this.commenterName = commenterName;
        // replyTo is stored as given, so a null argument (not the "" default) is what turns off
        // the reply part in bindTexts.
        this.replyTo = replyTo;
        this.replyContent = replyContent;
        return true;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.hub_details_comment_item, null);
        commentIcon = (ImageView) view.findViewById(R.id.comment_icon);
        commenterIcon = (NetworkImageView) view.findViewById(R.id.commenter_icon);
        commenterContent = (TextView) view.findViewById(R.id.commenter_content);
        commentTime = (TextView) view.findViewById(R.id.comment_time);
        divider = view.findViewById(R.id.comment_divider);
        commentContent = (TextView) view.findViewById(R.id.comment_content);
        // GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
        if (showDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        commenterIcon.setImagePath(commenterIconPath);
        // Lets the clickable spans set in bindTexts respond to taps in the header text.
        commenterContent.setMovementMethod(HighlightLinkMovementMethod.obtainInstance());
        commentTime.setText(commentTimeText);
        bindTexts();
    }

    public View getView() {
        return view;
    }

    /**
     * Rebuilds both texts from the stored fields; it needs initView to have run first, since it
     * writes into the inflated TextViews.
     */
    public void bindTexts() {
        String text = commenterName;
        if (replyTo != null) {
            text += context.getResources().getString(R.string.hub_reply) + replyTo;
        }
        SpannableString spannable = new SpannableString(text);
        int color = context.getResources().getColor(
                R.color.hub_commenter_text_color);
        spannable.setSpan(new ColorClickableSpan(color),
                0, commenterName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (replyTo != null) {
            // The second span starts two characters past the end of the name, which lines up with
            // replyTo when the hub_reply string is two characters long: with the name "Ann" it
            // covers 5 to 5 + replyTo.length(). An empty replyTo gives a zero-length span.
            int position = commenterName.length() + 2;
            spannable.setSpan(new ColorClickableSpan(color),
                    position, position + replyTo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        commenterContent.setText(spannable);
        commentContent.setText(replyContent);
    }
}
