/*
 * Bottom sheet for reporting a comment: the user first picks a reason from a list, then types text
 * and sends it to a registered listener. showReasons stores the list mode, the target Comment and
 * the reason list, then shows the sheet. setupDialog builds the views and the ReasonAdapter from
 * those fields, so showReasons has to run before setup. The complaint button freezes the adapter's
 * selection into selectedReasonId and switches to comment mode. The send button calls
 * onComplaintSubmitted only when the item, reason and listener are all set, then dismisses, which
 * clears the item.
 */
package est.driver.frag.complaint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import est.auth.Media.model.Category;
import est.auth.Media.model.Comment;
import est.driver.R;

import java.util.ArrayList;

public class ComplaintDialog extends BottomSheetDialogFragment {
    private ComplaintListener listener = null;
    private Comment mediaItem = null;
    private ArrayList<Category> reasons = new ArrayList<>();
    private ListView listView;
    private TextView listTitle;
    private FrameLayout complaintButton;
    private TextView complaintText;
    private ReasonAdapter adapter = null;
    /**
     * Reason id frozen when the complaint button accepts the selection; the send button uses this
     * value rather than asking the adapter.
     */
    private Long selectedReasonId = null;
    /**
     * Null unless showReasons set it; while null, updateVisibility changes nothing and every view
     * keeps its layout default.
     */
    private ComplaintMode mode;
    /**
     * Stays null when the no-argument constructor is used, and it is applied to four text views in
     * setupDialog.
     */
    private Typeface typeface;

    TextView titleView;
    EditText commentInput;
    TextView sendText;
    FrameLayout sendButton;

    public ComplaintDialog(Typeface typeface) {
        super();
        this.typeface = typeface;
    }

    public ComplaintDialog() {
        super();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_complaint, null);

        listTitle = view.findViewById(R.id.tvListTitle);
        listView = view.findViewById(R.id.listView);
        complaintButton = view.findViewById(R.id.flButtonCommentComplaint);
        complaintText = view.findViewById(R.id.tvCommentComplaint);
        titleView = view.findViewById(R.id.tvComplaintTitle);
        sendText = view.findViewById(R.id.tvCommentSend);
        commentInput = view.findViewById(R.id.etComplaint);
        sendButton = view.findViewById(R.id.flButtonCommentSend);

        complaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reason must be tapped in the list first. Otherwise the sheet stays in list
                // mode and a toast asks for one.
                selectedReasonId = adapter.getSelectedId();
                if (selectedReasonId != null) {
                    mode = ComplaintMode.ComplaintComment;
                    updateVisibility();
                } else {
                    Toast.makeText(getContext(), "Выберите причину жалобы", Toast.LENGTH_LONG).show();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = commentInput.getText().toString();
                // When any of the three is missing nothing is submitted, but the sheet still
                // closes.
                if (mediaItem != null && selectedReasonId != null && listener != null) {
                    listener.onComplaintSubmitted(comment, mediaItem.getId(), selectedReasonId);
                }
                ComplaintDialog.this.dismiss();
            }
        });

        complaintText.setTypeface(typeface);
        titleView.setTypeface(typeface);
        sendText.setTypeface(typeface);
        commentInput.setTypeface(typeface);

        // While the finger is down the parent is told not to intercept, so dragging inside the
        // text box scrolls it instead of moving the sheet. Returning false lets the EditText still
        // handle the touch.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // Same idea for the list, but here the event is fed to the list itself and true is
        // returned, consuming it. ACTION_DOWN and ACTION_UP are matched on the raw action, without
        // the mask used above.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                view.onTouchEvent(event);
                return true;
            }
        });
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The adapter wraps the same list object that showReasons stored, so that list is what the
        // rows show.
        adapter = new ReasonAdapter(reasons);

        listView.setAdapter(adapter);

        // A tap only marks the reason in the adapter, which redraws the rows to show the check;
        // getItemId plays no part in selection.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                adapter.setSelectedId(adapter.getReason(position).getId());
            }
        });
        updateVisibility();
        dialog.setContentView(view);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    /**
     * Switches between the two steps. List mode shows the list, its title and the complaint
     * button; comment mode shows the input, the title and the send button. Any other mode leaves
     * visibility as it is.
     */
    private void updateVisibility() {
        if (mode == ComplaintMode.ComplaintList) {
            listView.setVisibility(View.VISIBLE);
            listTitle.setVisibility(View.VISIBLE);
            complaintText.setVisibility(View.VISIBLE);
            complaintButton.setVisibility(View.VISIBLE);

            titleView.setVisibility(View.GONE);
            sendText.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            commentInput.setVisibility(View.GONE);
        } else if (mode == ComplaintMode.ComplaintComment) {
            commentInput.setVisibility(View.VISIBLE);

            listView.setVisibility(View.GONE);
            listTitle.setVisibility(View.GONE);
            complaintText.setVisibility(View.GONE);
            complaintButton.setVisibility(View.GONE);

            titleView.setVisibility(View.VISIBLE);
            sendText.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(ComplaintListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing mediaItem after dismissing means a reused dialog cannot submit for the previous
     * comment until showReasons sets a new one.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mediaItem = null;
    }

    /**
     * Stores the state that setupDialog reads, then shows the sheet under the given tag.
     */
    public void showReasons(FragmentManager fragmentManager, String tag, ArrayList<Category> reasons, Comment mediaItem) {
        this.mode = ComplaintMode.ComplaintList;
        this.mediaItem = mediaItem;
        this.reasons = reasons;
        super.show(fragmentManager, tag);
    }


    private class ReasonAdapter extends BaseAdapter {
        private ArrayList<Category> reasons = new ArrayList<>();
        /**
         * Id of the tapped reason, null until a row is tapped.
         */
        private Long selectedId = null;

        public ReasonAdapter(ArrayList<Category> reasons) {
            this.reasons = reasons;
        }

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int i) {
            return getReason(i);
        }

        /**
         * Always 0; selection is tracked by Category id instead.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        public Category getReason(int position) {
            return reasons.get(position);
        }

        public void setSelectedId(Long selectedId) {
            this.selectedId = selectedId;
            this.notifyDataSetChanged();
        }

        public Long getSelectedId() {
            return selectedId;
        }

        /**
         * A fresh row is inflated on every call. The selected reason gets the checked icon and
         * color_gray_10 text, and the others get the normal icon and color_gray_9.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.media_complaint_option, null);
            TextView titleView = view.findViewById(R.id.tvText);
            titleView.setText(reasons.get(i).getName());
            ImageView imageView = view.findViewById(R.id.image);
            if (selectedId != null && reasons.get(i).getId() == selectedId) {
                imageView.setBackgroundResource(R.drawable.reason_check_on);
                titleView.setTextColor(getContext().getResources().getColor(R.color.color_gray_10));
            } else {
                imageView.setBackgroundResource(R.drawable.reason_check_normal);
                titleView.setTextColor(getContext().getResources().getColor(R.color.color_gray_9));
            }
            return view;
        }
    }

    public enum ComplaintMode {
        ComplaintList,
        ComplaintComment
    }


    public interface ComplaintListener {
        /**
         * Receives the typed comment, the id of the reported Comment and the id of the chosen
         * Category.
         */
        void onComplaintSubmitted(String comment, long mediaId, long reasonId);
    }

}
