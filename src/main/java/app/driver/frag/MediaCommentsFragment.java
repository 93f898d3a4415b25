/*
 * Shows a single post with its comments and handles the actions users take on them. onCreateView
 * sets up the list and starts loading the post through PostLoader, which later builds the adapter.
 * It also prepares an action sheet and a complaint dialog. When a comment is tapped,
 * MediaItemActions stores it in the comment field and opens the sheet. The sheet listener then
 * works on that stored comment to delete, edit, reply, rate, copy, share or report it, or to
 * change the sort order. Server calls go through ESTApp.instance.auth, and successful results
 * update the adapter in place.
 */
package app.driver.frag;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import est.auth.Media.BlockAdapter;
import est.auth.Media.listeners.CommentCallback;
import est.auth.Media.listeners.ExpandListener;
import est.auth.Media.listeners.ItemsLoadListener;
import est.auth.Media.listeners.OpenCloseListener;
import est.auth.Media.listeners.ReplyCallback;
import est.auth.Media.listeners.ToggleListener;
import est.auth.Media.model.Category;
import est.auth.Media.model.Comment;
import est.auth.Media.model.Rating;
import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.frag.complaint.ComplaintDialog;
import est.driver.frag.complaint.OrderActionsSheet;

import java.util.ArrayList;

public class MediaCommentsFragment extends BaseFragment2 {


    private RecyclerView.LayoutManager layoutManager;
    /**
     * Null until PostLoader.bindAdapter runs after the post loads, so sheet actions that touch it
     * rely on the load having finished.
     */
    BlockAdapter adapter;
    RecyclerView recyclerView;
    /**
     * True when a view index above zero was passed in; PostLoader clears it the first time it
     * binds the adapter.
     */
    boolean needsScroll = false;
    /**
     * Handed to each adapter PostLoader builds, so it must be set before the post finishes loading
     * to take effect; setting it later does not reach an existing adapter.
     */
    BlockAdapter.ActionListener actionListener = null;
    OrderActionsSheet orderActionsSheet = null;
    ComplaintDialog complaintDialog = null;

    /**
     * Stores the three values as arguments. getPostId, isMainPost and getViewIndex read them back
     * and fall back to 0 or false when no arguments are present.
     */
    public static MediaCommentsFragment newInstance(final long postId, final boolean isMainPost, final int viewIndex) {
        MediaCommentsFragment fragment = new MediaCommentsFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("postId", postId);
        arguments.putBoolean("isMainPost", isMainPost);
        arguments.putInt("viewIndex", viewIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setActionListener(BlockAdapter.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }


    /**
     * The comment from the last tap, set by MediaItemActions before the action sheet opens. The
     * sheet's per-comment actions read it, but new comments and sorting do not.
     */
    Comment comment = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_about_media, container, false);

        Typeface mainFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface mainBoldFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.RobotoRegular);
        Typeface themeFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.RobotoLite);
        Typeface boldFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.RobotoMedium);

        recyclerView = view.findViewById(R.id.listView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);




        long postId = getPostId();

        // Starts the asynchronous chain in PostLoader. That chain fetches the post, then any
        // community or category data, then builds the adapter and loads the comments.
        loadPost(postId);




        needsScroll = getViewIndex() > 0;

        orderActionsSheet = new OrderActionsSheet(themeFont);
        orderActionsSheet.setListener(new OrderActionsSheet.ActionListener() {
            @Override
            public void onActionSelected(OrderActionsSheet.SheetAction action) {
                System.out.println("");
                if (action == OrderActionsSheet.SheetAction.Delete) {
                    // The deletion is sent to the server first, and the list changes only in
                    // onOpen.
                    ESTApp.instance.auth.toggleItem(comment.getId(), new ToggleListener() {
                        @Override
                        public void onOpen() {
                            // A comment with no replies is removed outright. One with replies
                            // stays in place, is marked deleted, and the list is redrawn.
                            if(comment.getReplies().size() == 0) {
                                adapter.removeComment(comment);
                            } else {
                                comment.setDeleted(true);
                                adapter.notifyDataSetChanged();

                            }
                            System.out.println("onDeleteMediaCommentSuccess");
                        }

                        @Override
                        public void onClose() {
                            System.out.println("onDeleteMediaCommentFailure");
                        }
                    });
                } else if (action == OrderActionsSheet.SheetAction.Edit) {
                    orderActionsSheet.showEditComment(getFragmentManager(), "TAG", comment);
                } else if (action == OrderActionsSheet.SheetAction.Respond) {
                    orderActionsSheet.showReply(getFragmentManager(), "TAG", comment);
                } else if (action == OrderActionsSheet.SheetAction.Like) {
                    // Tapping Like on a comment already liked clears the rating; otherwise the
                    // rating becomes Like, replacing any dislike. Dislike below works the same
                    // way.
                    if(comment.getRating() == Rating.Like) {
                        applyRating(Rating.Unset);

                    } else {
                        applyRating(Rating.Like);
                    }
                } else if (action == OrderActionsSheet.SheetAction.Dislike) {
                    if(comment.getRating() == Rating.Dislike) {
                        applyRating(Rating.Unset);
                    } else {
                        applyRating(Rating.Dislike);
                    }
                } else if (action == OrderActionsSheet.SheetAction.CopyText) {
                    copyText(getContext(), comment.getText());
                    Toast.makeText(getActivity(), "Текст скопирован в буфер обмена", Toast.LENGTH_LONG).show();
                } else if (action == OrderActionsSheet.SheetAction.Share) {
                    // The share link is built from the adapter's post id and the stored comment's
                    // id.
                    String link =  "https://"+"social.example"+"/post/"+adapter.getPostId()+"/comment/"+comment.getId()+"/";
                    shareLink(link);

                } else if (action == OrderActionsSheet.SheetAction.Complaint) {
                    // The complaint reasons are fetched first. The reasons dialog opens with them,
                    // and the action sheet closes, only on success. complaintDialog is assigned
                    // further down in onCreateView, which has already finished by the time a user
                    // can pick this action.
                    ESTApp.instance.auth.loadItems(new ItemsLoadListener() {
                        @Override
                        public void onLoaded(ArrayList<Category> items) {
                            complaintDialog.showReasons(getFragmentManager(), "TAG", items, comment);

                            orderActionsSheet.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            System.out.println("onGetMediaComplaintsListFailure");
                        }
                    });



                } else if (action == OrderActionsSheet.SheetAction.SortingByDate) {

                    adapter.setSortOrder(BlockAdapter.SortOrder.ByDate);
                } else if (action == OrderActionsSheet.SheetAction.SortingByRating) {

                    adapter.setSortOrder(BlockAdapter.SortOrder.ByRating);
                }
            }

            @Override
            public void onNewCommentSubmitted(String text) {
                // A new top-level comment passes null as its parent id. Inside the callback,
                // comment is the server's new comment and not the field.
                ESTApp.instance.auth.postComment(adapter.getPostId(), text, null,  new CommentCallback() {
                    @Override
                    public void onLoaded(Comment comment) {
                        adapter.addComment(comment);

                        System.out.println("onAddMediaCommentSuccess");
                    }

                    @Override
                    public void onFailure() {
                        System.out.println("onAddMediaCommentFailure");
                    }
                });
            }

            @Override
            public void onEditSubmitted(String text) {
                // Edits go through replyToItem with the comment's own id and post id. On success,
                // only the text is copied from the returned comment into the stored one before the
                // list is redrawn.
                ESTApp.instance.auth.replyToItem(comment.getId(), comment.getPostId(), text, new ReplyCallback() {
                    @Override
                    public void onLoaded(Comment comment2) {
                        comment.setText(comment2.getText());
                        adapter.notifyDataSetChanged();

                        System.out.println("onUpdateMediaCommentSuccess");
                    }

                    @Override
                    public void onFailure() {
                        System.out.println("onUpdateMediaCommentFailure");
                    }
                });
            }

            @Override
            public void onReplySubmitted(String text) {

                // Same as a new comment, except that the stored comment's id is sent as the
                // parent.
                ESTApp.instance.auth.postComment(adapter.getPostId(), text, comment.getId(), new CommentCallback() {
                    @Override
                    public void onLoaded(Comment comment) {
                        adapter.addComment(comment);

                        System.out.println("onAddMediaCommentSuccess");
                    }

                    @Override
                    public void onFailure() {
                        System.out.println("onAddMediaCommentFailure");
                    }
                });
            }
        });

        complaintDialog = new ComplaintDialog(themeFont);
        complaintDialog.setListener(new ComplaintDialog.ComplaintListener() {
            @Override
            public void onComplaintSubmitted(String text, long commentId, long reasonId) {
                // Sends the complaint text with the comment and reason ids. Either outcome only
                // shows a toast, built on the application context rather than the fragment's.
                ESTApp.instance.auth.openClose(text, commentId, reasonId, new OpenCloseListener() {
                    @Override
                    public void onOpen() {
                        Toast.makeText(ESTApp.instance, "Ваша жалоба отправлена", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onClose() {
                        Toast.makeText(ESTApp.instance, "Не удалось отправить жалобу", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Changes the counters locally without waiting for the server. The old vote is taken off its
     * counter and the new one added, then the rating is sent, stored and the list redrawn.
     * Example: a comment with 5 likes and 2 dislikes that the user had disliked, rated Like, ends
     * at 6 and 1. Rating Unset from Like instead takes 5 likes down to 4. Choosing the rating
     * already held changes nothing.
     */
    private void applyRating(Rating rating) {
        if(comment.getRating() != rating) {
            if(comment.getRating() == Rating.Like) {
                comment.setRatingPositive(comment.getRatingPositive() - 1);
            } else if(comment.getRating() == Rating.Dislike) {
                comment.setRatingNegative(comment.getRatingNegative() - 1);
            }

            if(rating == Rating.Like) {
                comment.setRatingPositive(comment.getRatingPositive() + 1);
            } else if(rating == Rating.Dislike) {
                comment.setRatingNegative(comment.getRatingNegative() + 1);
            }

            // Both outcomes of this request only log, so the counters changed above stay as they
            // are either way.
            ESTApp.instance.auth.rateItem(comment.getPostId(), comment.getId(), rating, new ExpandListener() {
                @Override
                public void onOpen() {

                    System.out.println("fsdfsdf");

                }

                @Override
                public void onClose() {
                    System.out.println("fsdfsdf");

                }
            });
            comment.setRating(rating);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the system chooser with the link as plain text, so the user can pick any app that
     * accepts shared text.
     */
    private void shareLink(String link) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
        getHostActivity().startActivity(Intent.createChooser(sharingIntent, "Поделиться ссылкой на комментарий"));
    }


    /**
     * getSystemService can return null, so the clip is set only when a clipboard service exists.
     */
    private void copyText(Context context, String items) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", items);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    protected long getPostId() {
        return getArguments() != null ? getArguments().getLong("postId") : 0;
    }

    protected int getViewIndex() {
        return getArguments() != null ? getArguments().getInt("viewIndex") : 0;
    }

    protected boolean isMainPost() {
        return getArguments() != null ? getArguments().getBoolean("isMainPost") : false;
    }

    private void loadPost(long postId) {

        // PostLoader keeps this fragment and the id, and checks isAdded before it builds anything,
        // because the reply may arrive after the fragment is detached.
        ESTApp.instance.auth.loadComments(postId, new PostLoader(this, postId));




    }


    @Override
    public void applyOrientation() {
        // Locks this screen to portrait.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
