/*
 * Bottom sheet that, for a given comment, offers row actions, a text box for writing, editing or
 * replying, or two sorting choices, and reports what the user picks to an ActionListener. The
 * caller registers the listener with setListener and then opens the sheet through one of the show*
 * methods, which store the mode and the comment before showing it. When the dialog is built,
 * setupDialog reads both fields to choose which rows are visible and how the input is prefilled.
 * Each click becomes a SheetAction or a submitted text for the listener, and dismiss clears the
 * stored comment.
 */
package est.driver.frag.complaint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import est.auth.Media.model.Comment;
import est.driver.R;

public class OrderActionsSheet extends BottomSheetDialogFragment {
    private FrameLayout sortByDateButton;
    private FrameLayout sortByRatingButton;
    private FrameLayout respondButton;
    private FrameLayout editButton;
    private FrameLayout copyTextButton;
    private FrameLayout shareButton;
    private FrameLayout complainButton;
    private FrameLayout deleteButton;
    private FrameLayout likeButton;
    private FrameLayout dislikeButton;
    private LinearLayout likePanel;

    private TextView sortByDateLabel;
    private TextView sortByRatingLabel;
    private TextView respondLabel;
    private TextView editLabel;
    private TextView copyTextLabel;
    private TextView shareLabel;
    private TextView complainLabel;
    private TextView deleteLabel;

    TextView titleText;
    TextView sendText;
    EditText commentInput;
    FrameLayout sendButton;

    /**
     * Stays null until setListener is called. Every click handler calls it without a null check,
     * so the listener must be set before the sheet is shown; onCreate closes a sheet that has
     * none.
     */
    private ActionListener listener = null;
    private Typeface typeface;
    /**
     * Written only by the show* methods. If the sheet is shown through plain show(), mode is null,
     * none of the mode branches in setupDialog runs, and every row keeps the visibility it has in
     * the layout.
     */
    private SheetMode mode;
    /**
     * Null for a new comment and for sorting, and cleared again by dismiss. The send button relies
     * on it: a non-null comment means edit or reply, and null means a new comment.
     */
    private Comment comment = null;

    /**
     * Values passed to ActionListener.onActionSelected. Share, Complaint, Like and Dislike leave
     * the sheet open, while the other rows close it.
     */
    public enum SheetAction {
        Respond, Edit, CopyText, Share, Complaint, Delete, Like, Dislike, SortingByDate, SortingByRating
    }

    /**
     * Owner and NotOwner show the comment action rows, CommentEdit and CommentReply show the text
     * input, and Sorting shows only the two sort rows. CommentEdit covers both a new comment
     * (comment null) and editing an existing one.
     */
    public enum SheetMode {
        Owner, NotOwner, CommentEdit, CommentReply, Sorting
    }

    public OrderActionsSheet(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Leaves typeface null, so every setTypeface call in setupDialog receives null. This is the
     * constructor the framework uses when it recreates the fragment.
     */
    public OrderActionsSheet() {
        super();
    }

    /**
     * A sheet the system rebuilds (after the process was restored) has no listener, mode or
     * comment, as only the show* methods and setListener set them, so it closes at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null)
            dismissAllowingStateLoss();
    }

    /**
     * Builds the content, wires the clicks and applies the mode in a single pass. Visibility is
     * set only here, so mode and comment must already hold their values when the dialog is set up,
     * which the show* methods ensure by assigning them before super.show.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // BottomSheetBehavior starts collapsed at its peek height. Forcing the expanded state once
        // the dialog is shown keeps tall content, such as the input area, fully visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material library's container for the sheet content.
                // Its BottomSheetBehavior is the one that controls the state.
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Inflated without a parent because dialog.setContentView at the end of this method
        // attaches it.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_main, null);

        sortByDateButton = (FrameLayout) contentView.findViewById(R.id.flSortingByDate);
        sortByRatingButton = (FrameLayout) contentView.findViewById(R.id.flSortingByRating);
        respondButton = (FrameLayout) contentView.findViewById(R.id.flRespond);
        editButton = (FrameLayout) contentView.findViewById(R.id.flEdit);
        copyTextButton = (FrameLayout) contentView.findViewById(R.id.flCopyText);
        shareButton = (FrameLayout) contentView.findViewById(R.id.flShare);
        complainButton = (FrameLayout) contentView.findViewById(R.id.flComplain);
        deleteButton = (FrameLayout) contentView.findViewById(R.id.flDelete);
        likeButton = (FrameLayout) contentView.findViewById(R.id.flButtonLike);
        dislikeButton = (FrameLayout) contentView.findViewById(R.id.flButtonDislike);
        likePanel = (LinearLayout) contentView.findViewById(R.id.llLikePanelFrame);

        sortByDateLabel = (TextView) contentView.findViewById(R.id.tvSortingByDate);
        sortByRatingLabel = (TextView) contentView.findViewById(R.id.tvSortingByRating);
        respondLabel = (TextView) contentView.findViewById(R.id.tvRespond);
        editLabel = (TextView) contentView.findViewById(R.id.tvEdit);
        copyTextLabel = (TextView) contentView.findViewById(R.id.tvCopyText);
        shareLabel = (TextView) contentView.findViewById(R.id.tvShare);
        complainLabel = (TextView) contentView.findViewById(R.id.tvComplain);
        deleteLabel = (TextView) contentView.findViewById(R.id.tvDelete);

        titleText = (TextView) contentView.findViewById(R.id.tvCommentTitle);
        sendText = (TextView) contentView.findViewById(R.id.tvCommentSend);
        commentInput = (EditText) contentView.findViewById(R.id.etComment);
        sendButton = (FrameLayout) contentView.findViewById(R.id.flButtonCommentSend);

        // Most rows dismiss first and then notify. The listener receives only the action, so
        // clearing the comment in dismiss does not change what it gets.
        sortByDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onActionSelected(SheetAction.SortingByDate);
            }
        });

        sortByRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onActionSelected(SheetAction.SortingByRating);
            }
        });

        respondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onActionSelected(SheetAction.Respond);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onActionSelected(SheetAction.Edit);
            }
        });

        copyTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onActionSelected(SheetAction.CopyText);
            }
        });

        // Share and Complaint do not dismiss. The sheet stays open, and closing it is left to the
        // listener.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onActionSelected(SheetAction.Share);
            }
        });

        complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onActionSelected(SheetAction.Complaint);
            }
        });

        // Delete notifies first and dismisses afterwards, the reverse of the order used by the
        // other closing rows.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onActionSelected(SheetAction.Delete);
                dismiss();
            }
        });

        // A second tap on like clears it, and selecting like clears dislike, so at most one of the
        // two is selected. For example: like on, tap dislike → like off, dislike on. The listener
        // gets Like in both cases and has to work out the new state itself.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (likeButton.isSelected()) {
                    likeButton.setSelected(false);
                } else {
                    likeButton.setSelected(true);
                    dislikeButton.setSelected(false);
                }

                listener.onActionSelected(SheetAction.Like);
            }
        });

        // Mirrors the like handler with the roles swapped, and always reports Dislike.
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dislikeButton.isSelected()) {
                    dislikeButton.setSelected(false);
                } else {
                    likeButton.setSelected(false);
                    dislikeButton.setSelected(true);
                }

                listener.onActionSelected(SheetAction.Dislike);
            }
        });

        // The target is chosen from comment and mode. Null comment → onNewCommentSubmitted
        // (showNewComment); non-null in CommentEdit → onEditSubmitted; any other non-null case
        // (CommentReply) → onReplySubmitted. The text is passed as typed, including empty text,
        // and the sheet is closed afterwards.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String originalText = commentInput.getText().toString();

                if (comment != null) {
                    if (mode == SheetMode.CommentEdit) {
                        //если режим изменения
                        listener.onEditSubmitted(commentInput.getText().toString());
                    } else {
                        //если режим ответа
                        listener.onReplySubmitted(commentInput.getText().toString());
                    }
                } else {
                    //если создан новый комментарий
                    listener.onNewCommentSubmitted(originalText);
                }
                dismiss();
            }
        });

        sortByDateLabel.setTypeface(typeface);
        sortByRatingLabel.setTypeface(typeface);
        respondLabel.setTypeface(typeface);
        editLabel.setTypeface(typeface);
        copyTextLabel.setTypeface(typeface);
        shareLabel.setTypeface(typeface);
        complainLabel.setTypeface(typeface);
        deleteLabel.setTypeface(typeface);
        titleText.setTypeface(typeface);
        sendText.setTypeface(typeface);
        commentInput.setTypeface(typeface);

        // While a finger is on the input, the parent is asked not to intercept touches, so a
        // scroll inside the text box is not taken over by the sheet. Interception is allowed again
        // on ACTION_UP. Returning false lets the EditText still handle the touch itself (focus,
        // cursor).
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // ACTION_MASK strips the pointer index bits, so only the action type is compared.
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // Owner mode shows copy text always. Edit and delete appear only when a comment is set and
        // not marked deleted, so a deleted comment can still be copied but not changed.
        if (mode == SheetMode.Owner) {
            respondButton.setVisibility(View.GONE);
            if (comment != null && !comment.isDeleted()) {
                editButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
            shareButton.setVisibility(View.GONE);
            complainButton.setVisibility(View.GONE);
            copyTextButton.setVisibility(View.VISIBLE);
            likePanel.setVisibility(View.GONE);

            titleText.setVisibility(View.GONE);
            sendText.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            commentInput.setVisibility(View.GONE);

            sortByDateButton.setVisibility(View.GONE);
            sortByRatingButton.setVisibility(View.GONE);
        } else if (mode == SheetMode.NotOwner) {
            respondButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            complainButton.setVisibility(View.VISIBLE);
            copyTextButton.setVisibility(View.VISIBLE);
            likePanel.setVisibility(View.VISIBLE);

            titleText.setVisibility(View.GONE);
            sendText.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            commentInput.setVisibility(View.GONE);

            sortByDateButton.setVisibility(View.GONE);
            sortByRatingButton.setVisibility(View.GONE);

            // Presets the two toggles from the comment's current rating. Like and Dislike select
            // one button, and Unset clears both.
            switch (comment.getRating()) {
                case Like:
                    likeButton.setSelected(true);
                    dislikeButton.setSelected(false);
                    break;
                case Dislike:
                    likeButton.setSelected(false);
                    dislikeButton.setSelected(true);
                    break;
                case Unset:
                    likeButton.setSelected(false);
                    dislikeButton.setSelected(false);
                    break;
            }
        } else if (mode == SheetMode.CommentEdit || mode == SheetMode.CommentReply) {
            respondButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            complainButton.setVisibility(View.GONE);
            copyTextButton.setVisibility(View.GONE);
            likePanel.setVisibility(View.GONE);

            sendText.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            commentInput.setVisibility(View.VISIBLE);

            sortByDateButton.setVisibility(View.GONE);
            sortByRatingButton.setVisibility(View.GONE);

            if (mode == SheetMode.CommentReply) {
                titleText.setText("Ответ для " + comment.getOwner().getFullName());
            } else {
                titleText.setText("Комментировать");
            }

            titleText.setVisibility(View.VISIBLE);

            // Only an existing comment being edited is prefilled. Its display text is placed in
            // the box and the cursor goes to the end: text "abc" gives a selection at 3, after the
            // last character. New comments and replies start empty.
            if (comment != null && mode == SheetMode.CommentEdit) {
                commentInput.setText(comment.getDisplayText());
                commentInput.setSelection(comment.getDisplayText().length());
            } else {
                commentInput.setText("");
            }
        } else if (mode == SheetMode.Sorting) {
            respondButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            complainButton.setVisibility(View.GONE);
            copyTextButton.setVisibility(View.GONE);
            likePanel.setVisibility(View.GONE);

            titleText.setVisibility(View.GONE);
            sendText.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            commentInput.setVisibility(View.GONE);

            sortByDateButton.setVisibility(View.VISIBLE);
            sortByRatingButton.setVisibility(View.VISIBLE);
        }

        // Set only after all visibility and prefill work is done, so the sheet appears in its
        // final layout.
        dialog.setContentView(contentView);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the comment after closing so the next show* call starts fresh. mode is kept until
     * another show* overwrites it.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        comment = null;
    }

    /**
     * Every show* method sets mode and comment before super.show, because setupDialog reads them
     * while building the dialog.
     */
    public void showForOwner(FragmentManager fragmentManager, String tag, Comment comment) {
        mode = SheetMode.Owner;
        this.comment = comment;
        super.show(fragmentManager, tag);
    }

    public void showForNotOwner(FragmentManager fragmentManager, String tag, Comment comment) {
        mode = SheetMode.NotOwner;
        this.comment = comment;
        super.show(fragmentManager, tag);
    }

    /**
     * A new comment reuses CommentEdit with a null comment. The send handler treats that null as
     * "new" rather than "edit".
     */
    public void showNewComment(FragmentManager fragmentManager, String tag) {
        mode = SheetMode.CommentEdit;
        this.comment = null;
        super.show(fragmentManager, tag);
    }

    public void showEditComment(FragmentManager fragmentManager, String tag, Comment comment) {
        mode = SheetMode.CommentEdit;
        this.comment = comment;
        super.show(fragmentManager, tag);
    }

    public void showReply(FragmentManager fragmentManager, String tag, Comment comment) {
        mode = SheetMode.CommentReply;
        this.comment = comment;
        super.show(fragmentManager, tag);
    }

    public void showSorting(FragmentManager fragmentManager, String tag) {
        mode = SheetMode.Sorting;
        this.comment = null;
        super.show(fragmentManager, tag);
    }

    /**
     * onActionSelected is called for row taps. The three submit methods are called only from the
     * send button, which picks one of them by mode and comment.
     */
    public interface ActionListener {
        void onActionSelected(SheetAction action);

        void onNewCommentSubmitted(String text);

        void onEditSubmitted(String text);

        void onReplySubmitted(String text);
    }
}
