/*
 * Turns one post into the rows of a RecyclerView: rows built from the post body, then header rows
 * for group, category, owner, reactions, journal and comment count, then a page of comment rows,
 * one footer row, and related-post rows. rebuildBlocks and rebuildComments fill four lists.
 * getBlock maps a position into those lists in that order, and getItemViewType, onCreateViewHolder
 * and onBindViewHolder use the block's BlockType to pick and fill a matching holder. The sort
 * order, the comment page, the community's subscription flag and the post's comment list are
 * shared state. Every public change refreshes the lists and then calls notifyDataSetChanged, so
 * rows and counts stay consistent. Clicks go out through AuthClient requests and through the
 * ActionListener and BlockListener callbacks.
 */
package est.auth.Media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.GoogleMapOptions;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MarkerOptions;

import est.auth.AuthClient;
import est.auth.R;
import est.auth.Media.adapter.CommentViewHolder;
import est.auth.Media.adapter.CommentsHeaderViewHolder;
import est.auth.Media.adapter.CoverViewHolder;
import est.auth.Media.adapter.DividerViewHolder;
import est.auth.Media.adapter.ImageViewHolder;
import est.auth.Media.adapter.ListItemViewHolder;
import est.auth.Media.adapter.LiteTextViewHolder;
import est.auth.Media.adapter.ThumbnailViewHolder;
import est.auth.Media.adapter.MapViewHolder;
import est.auth.Media.adapter.MediaViewHolder;
import est.auth.Media.adapter.MediumTextViewHolder;
import est.auth.Media.adapter.NameViewHolder;
import est.auth.Media.adapter.NumberViewHolder;
import est.auth.Media.adapter.PostGroupViewHolder;
import est.auth.Media.adapter.PostViewHolder;
import est.auth.Media.adapter.ReactionViewHolder;
import est.auth.Media.adapter.RespondViewHolder;
import est.auth.Media.adapter.ShareViewHolder;
import est.auth.Media.adapter.SurveyViewHolder;
import est.auth.Media.adapter.TextViewHolder;
import est.auth.Media.adapter.YouTubeViewHolder;
import est.auth.Media.blocks.Block;
import est.auth.Media.blocks.BottomCommentBlock;
import est.auth.Media.blocks.CommentBlock;
import est.auth.Media.blocks.DividerBlock;
import est.auth.Media.blocks.ImageBlock;
import est.auth.Media.blocks.JournalBlock;
import est.auth.Media.blocks.LikePanelBlock;
import est.auth.Media.blocks.ListItemBlock;
import est.auth.Media.blocks.MapBlock;
import est.auth.Media.blocks.OwnerBlock;
import est.auth.Media.blocks.PostCategoryBlock;
import est.auth.Media.blocks.PostGroupBlock;
import est.auth.Media.blocks.QuoteBlock;
import est.auth.Media.blocks.RelativePostBlock;
import est.auth.Media.blocks.SocialNetworksBlock;
import est.auth.Media.blocks.SurveyBlock;
import est.auth.Media.blocks.TextBlock;
import est.auth.Media.blocks.TextTitleBlock;
import est.auth.Media.blocks.TopCommentBlock;
import est.auth.Media.blocks.VideoBlock;
import est.auth.Media.listeners.ExpandListener;
import est.auth.Media.listeners.SelectionListener;
import est.auth.Media.listeners.SurveyLoadListener;
import est.auth.Media.listeners.ToggleListener;
import est.auth.Media.model.Comment;
import est.auth.Media.model.Community;
import est.auth.Media.model.Poll;
import est.auth.Media.model.PollOption;
import est.auth.Media.model.Post;
import est.auth.Media.model.Rating;
import est.auth.Media.model.Tag;
import est.auth.Media.model.Topic;
import est.auth.Media.utils.BlockParser;
import est.auth.Media.utils.BlockType;
import est.auth.Media.utils.BlockViewHolderFactory;
import est.auth.Media.utils.ShareChannel;
import est.auth.Media.utils.TypefaceProvider;
import est.auth.Media.utils.ViewUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The row count is the sum of four segments and always includes one footer row. Keep getItemCount
 * and getBlock in step whenever a segment is added.
 */
public class BlockAdapter extends RecyclerView.Adapter<MediaViewHolder> {
    /**
     * Chooses the branch dateComparator takes: ByDate puts the newest comments first, and ByRating
     * puts the highest score first, then the most positive votes.
     */
    public enum SortOrder {
        ByDate, ByRating
    }

    /**
     * Sends subscription, pin, rating, survey load and vote requests, and is also handed to
     * BlockParser when the body is parsed.
     */
    private AuthClient authClient;

    private Post post;
    /**
     * Replaced by a new list on every rebuildBlocks. It holds the parsed body and the extra header
     * rows appended after it, ending with the TopCommentBlock.
     */
    private List<Block> contentBlocks;

    /**
     * Comment rows for the current page, cleared and refilled by rebuildComments. Each accepted
     * top-level comment adds its own row and the rows from getAllComments.
     */
    private List<CommentBlock> blocks = new ArrayList<>();
    /**
     * Recreated on every rebuildBlocks. It sits at the single position right after the comment
     * rows.
     */
    private BottomCommentBlock footerBlock;

    /**
     * One row per Topic in categories, rebuilt from that list on every rebuildBlocks.
     */
    private List<RelativePostBlock> relatedBlocks = new ArrayList<>();

    /**
     * Paging counter read by getPageSize. Page 0 shows 3 top-level comments, page 1 shows 10 and
     * page 2 shows 20.
     */
    private int page = 0;
    /**
     * Set by rebuildComments when at least one top-level comment fell past the page limit. It
     * decides whether the footer's load-more frame is visible.
     */
    private boolean hasMoreComments = false;
    /**
     * Captured once in the constructor. Later rebuilds keep the JournalBlock row even after the
     * user has subscribed, so the row does not vanish under their finger on the next rebuild.
     */
    private boolean notSubscribedAtStart = false;

    private final Context context;
    private FragmentManager fragmentManager = null;
    private ActionListener listener = null;
    private boolean hideCrossButton;
    private List<Topic> categories = new ArrayList<>();
    /**
     * Used for the first visible position passed with post clicks and for the width of the survey
     * percentage bars.
     */
    private RecyclerView recyclerView = null;
    private TypefaceProvider typefaceProvider;

    private Community community;
    private Tag tag;

    /**
     * Read by dateComparator on every compare, so changing it and then sorting again is enough to
     * reorder comments.
     */
    private SortOrder sortOrder = SortOrder.ByDate;

    /**
     * Sorts in descending order: the compare subtracts o1 from o2. For example, scores 5 and 2
     * under ByRating give 2 - 5 = -3, so the comment scored 5 comes first. Equal scores fall back
     * to positive-vote counts. The score difference r is computed up front but used only in the
     * ByRating branch.
     */
    private Comparator<Comment> dateComparator = new Comparator<Comment>() {
        public int compare(Comment o1, Comment o2) {
            int r = (int) (o2.getRatingScore() - o1.getRatingScore());

            if (sortOrder == SortOrder.ByDate) {
                return (int) (o2.getTimestamp() - o1.getTimestamp());
            } else if (sortOrder == SortOrder.ByRating) {
                if (r != 0) {
                    return r;
                }

                return (int) (o2.getRatingPositive() - o1.getRatingPositive());
            }

            return 0;
        }
    };

    /**
     * Orders comment blocks by handing their comments to dateComparator, so it follows the same
     * sortOrder.
     */
    private Comparator<CommentBlock> blockComparator = new Comparator<CommentBlock>() {
        public int compare(CommentBlock o1, CommentBlock o2) {
            return dateComparator.compare(o1.getComment(), o2.getComment());
        }
    };

    private BlockViewHolderFactory viewHolderFactory;

    private HashMap<String, View> viewCache = new HashMap<>();
    /**
     * Maps an image URL to the pixel height its view had when last recycled. loadImageInto applies
     * it before the bitmap arrives so the row takes its final size at once.
     */
    private HashMap<String, Integer> heightCache = new HashMap<>();

    /**
     * Host callbacks for comment actions: the header's sort label, the header's add-comment frame,
     * and the reply button on a single comment row.
     */
    public interface BlockListener {
        void onCommentsToggle();

        void onCommentReply();

        void onCommentReply(Comment comment);
    }

    private BlockListener blockListener = null;

    /**
     * Attached to the journal row's subscribe frame. It flips the community's subscription and
     * does nothing when no community was given.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (community != null) {
                setSubscribed(!community.isSubscribed());
            }
        }
    };

    /**
     * The constructor only stores its arguments and builds the rows. categories starts empty, so
     * no related-post rows exist until setCategories is called.
     */
    public BlockAdapter(Context context, AuthClient authClient, RecyclerView recyclerView, TypefaceProvider typefaceProvider,
                        FragmentManager fragmentManager, Post post, boolean hideCrossButton, Community community, Tag tag, BlockListener blockListener) {
        this.context = context;
        this.authClient = authClient;
        this.recyclerView = recyclerView;
        this.post = post;
        this.hideCrossButton = hideCrossButton;
        this.typefaceProvider = typefaceProvider;
        this.community = community;
        this.tag = tag;
        this.fragmentManager = fragmentManager;
        this.blockListener = blockListener;

        // Creates holders for each BlockType and gets the typeface provider so holders can set
        // fonts.
        viewHolderFactory = new BlockViewHolderFactory(this.context, typefaceProvider);
        notSubscribedAtStart = community != null && !community.isSubscribed();
        new GoogleMapOptions().liteMode(true)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false);
        // Must run last: it reads post, community, tag and categories, and until it runs
        // contentBlocks is null and getItemCount would fail.
        rebuildBlocks();
    }

    /**
     * The flag and the rows change before the server answers, and a failed request restores the
     * old value.
     */
    private void setSubscribed(boolean subscribed) {
        // Skips the request when the flag already has the wanted value, so repeated taps with the
        // same target send nothing.
        if (community.isSubscribed() != subscribed) {
            community.setSubscribed(subscribed);
            notifyDataSetChanged();
            authClient.setToggle(community.getId(), subscribed, new ToggleListener() {
                @Override
                public void onOpen() {
                    System.out.println("fsdfsdf");
                }

                @Override
                public void onClose() {
                    System.out.println("fsdfsdf");
                    // subscribed is the value captured for this request, so the failure path
                    // restores exactly the value held before the tap.
                    community.setSubscribed(!subscribed);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public Long getPostId() {
        return post.getId();
    }

    /**
     * Page 0 is a short preview of 3 top-level comments. From page 1 on, the limit is page * 10,
     * so the first loadMore jumps from 3 to 10 comments.
     */
    public int getPageSize() {
        if (page == 0) return 3;
        return page * 10;
    }

    /**
     * Rebuilds every segment, not just the comments: the post body is parsed again and the header,
     * footer and related rows are recreated with the new limit.
     */
    public void loadMore() {
        page++;
        rebuildBlocks();
        notifyDataSetChanged();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the int that getItemViewType took from the block's BlockType, turned back
        // into the enum here.
        BlockType type = BlockType.fromValue(viewType);

        MediaViewHolder holder = viewHolderFactory.createViewHolder(parent, type);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder h, int position) {
        // The type is read from the holder, and each case casts the holder and the block at this
        // position to the classes that go with that type. A mismatch between the factory and a
        // case shows up as a ClassCastException. Types without a case are left unbound.
        BlockType type = BlockType.fromValue(h.getItemViewType());

        switch (type) {
            case TEXT:
                LiteTextViewHolder holder = (LiteTextViewHolder) h;
                final TextBlock textBlock = (TextBlock) getBlock(position);

                // The text is HTML: setLinkedText parses it and sends link taps to the listener
                // instead of a browser.
                setLinkedText(holder.text, textBlock.getText());
                break;

            case MAP:
                MapViewHolder mapHolder = (MapViewHolder) h;
                final MapBlock mapBlock = (MapBlock) getBlock(position);
                // A holder keeps its GoogleMap once the map is ready. Later binds only clear the
                // old marker and move the camera, without asking for the map again.
                if (mapHolder.map != null) {
                    mapHolder.map.clear();
                    LatLng latLng = new LatLng(mapBlock.getLatitude(), mapBlock.getLongitude());
                    mapHolder.map.addMarker(new MarkerOptions().position(latLng).title("Marker Title").snippet("Marker Description"));

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(mapBlock.getZoom())                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder

                    mapHolder.map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                } else {
                    ((MapViewHolder) h).mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            mapHolder.map = googleMap;
                            mapHolder.map.getUiSettings().setMapToolbarEnabled(false);
                            mapHolder.map.getUiSettings().setZoomControlsEnabled(true);
                            mapHolder.map.setMyLocationEnabled(false);

                            LatLng latLng = new LatLng(mapBlock.getLatitude(), mapBlock.getLongitude());
                            mapHolder.map.addMarker(new MarkerOptions().position(latLng).title("Marker Title").snippet("Marker Description"));

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(latLng)
                                    .zoom(mapBlock.getZoom())                   // Sets the zoom
                                    .build();                   // Creates a CameraPosition from the builder

                            mapHolder.map.animateCamera(CameraUpdateFactory
                                    .newCameraPosition(cameraPosition));
                        }
                    });
                }
                break;
            case IMAGE:
                final ImageViewHolder imageHolder = (ImageViewHolder) h;
                final ImageBlock imageBlock = (ImageBlock) getBlock(position);

                // title holds the URL of the bitmap currently shown, as set by loadImageInto. A
                // recycled holder with a different picture is cleared first so the old image does
                // not show while the new one loads.
                if (!imageBlock.getUrl().equals(imageHolder.title)) {
                    imageHolder.image.setImageResource(android.R.color.transparent);
                }

                // Set before loading because the load callback compares it with the requested URL
                // to drop results for a row that has since been rebound.
                imageHolder.url = imageBlock.getUrl();
                loadImageInto(imageBlock.getUrl(), imageHolder);
                break;

            case POST_GROUP:
                PostGroupViewHolder groupHolder = (PostGroupViewHolder) h;
                PostGroupBlock postBlock = (PostGroupBlock) getBlock(position);

                // A group row never shows the close button, unlike the category row that reuses
                // this holder class.
                if (groupHolder.crossFrame != null) {
                    groupHolder.crossFrame.setVisibility(View.GONE);
                }

                // The icon address is built from the group's user id and icon file name under the
                // portal's upload path.
                ViewUtils.loadRoundedImage("https://portal.example/uploads/" + postBlock.getGroup().getUserId() + "/" + postBlock.getGroup().getIcon().getName(), groupHolder.image, context);
                // Reads the adapter's community field. A group row is added only when community is
                // non-null.
                groupHolder.groupNameText.setText(community.getName());
                groupHolder.dateText.setText(ViewUtils.formatDate(post.getTimestamp()));
                break;

            case TEXT_TITLE:
                MediumTextViewHolder mediumHolder = (MediumTextViewHolder) h;
                TextTitleBlock titleBlock = (TextTitleBlock) getBlock(position);

                if (mediumHolder.text != null) {
                    mediumHolder.text.setText(titleBlock.getText());
                }

                if (mediumHolder.topPaddingView != null) {
                    // Shows the top padding only when no group or category row was inserted above
                    // the content.
                    if (community == null && tag == null) {
                        mediumHolder.topPaddingView.setVisibility(View.VISIBLE);
                    } else {
                        mediumHolder.topPaddingView.setVisibility(View.GONE);
                    }
                }
                break;

            case OWNER:
                NameViewHolder nameHolder = (NameViewHolder) h;
                final OwnerBlock ownerBlock = (OwnerBlock) getBlock(position);

                nameHolder.nameText.setText(ownerBlock.getOwner().getFullName());
                // The avatar address is built the same way as other uploads: owner id, then avatar
                // file name.
                ViewUtils.loadRoundedImage("https://portal.example/uploads/" + ownerBlock.getOwner().getId() + "/" + ownerBlock.getOwner().getAvatar(), nameHolder.image, context);
                break;

            case JOURNAL:
                final CoverViewHolder coverHolder = (CoverViewHolder) h;
                final JournalBlock journalBlock = (JournalBlock) getBlock(position);
                String url = "https://portal.example/uploads/" + journalBlock.getJournal().getUserId() + "/" + journalBlock.getJournal().getIcon().getName();

                // The cover and the round icon are separate uploads of the same journal, loaded
                // into two different views.
                ViewUtils.loadImage("https://portal.example/uploads/" + journalBlock.getJournal().getUserId() + "/" + journalBlock.getJournal().getCover().getName(), coverHolder.coverBig, context);
                ViewUtils.loadRoundedImage(url, coverHolder.coverRound, context);
                coverHolder.journalNameText.setText(journalBlock.getJournal().getName());
                coverHolder.journalText.setText(journalBlock.getJournal().getDescription());

                coverHolder.subscribeFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Pressed SUBSCRIBE button", Toast.LENGTH_LONG).show();
                    }
                });
                // This is the listener that stays on the frame: a tap toggles the community
                // subscription through setSubscribed, and the notifyDataSetChanged there rebinds
                // this row.
                coverHolder.subscribeFrame.setOnClickListener(likeClickListener);

                // The background and the label (subscribed / subscribe) follow the journal's own
                // subscription flag.
                if (journalBlock.getJournal().isSubscribed()) {
                    coverHolder.subscribeFrame.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.selector_media_subscribe_red));
                    coverHolder.subscribeText.setText("Вы подписаны");
                } else {
                    coverHolder.subscribeFrame.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.selector_media_subscribe_grey));
                    coverHolder.subscribeText.setText("Подписаться");
                }

                coverHolder.subscribersCountText.setText(journalBlock.getSubscribersText());
                break;


            case VIDEO:
                final YouTubeViewHolder youtubeHolder = (YouTubeViewHolder) h;
                final VideoBlock videoBlock = (VideoBlock) getBlock(position);

                // The player is handed over once it is ready. cueVideo prepares the video from 0
                // seconds without starting playback.
                youtubeHolder.player.getYouTubePlayerWhenReady(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback() {
                    @Override
                    public void onYouTubePlayer(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                        youTubePlayer.cueVideo(videoBlock.getVideoId(), 0f);
                    }
                });
                break;

            case RELATIVE_POST:
                final PostViewHolder postHolder = (PostViewHolder) h;
                final RelativePostBlock relativeBlock = (RelativePostBlock) getBlock(position);

                // A post without a cover or cover source skips the load. onViewRecycled clears
                // this holder's image, so no stale cover is left behind.
                if (relativeBlock.getPost().getCover() != null &&
                        relativeBlock.getPost().getCover().getSrc() != null) {
                    postHolder.url = relativeBlock.getPost().getCover().getSrc();

                    // A source starting with the upload path is relative and gets the portal host
                    // put in front. Other sources are loaded as given.
                    if (postHolder.url.startsWith("/upload")) {
                        postHolder.url = "https://portal.example" + postHolder.url;
                    }

                    ViewUtils.loadBitmap(postHolder.url, postHolder, context);
                }

                // Each text field is set to an empty string when the value is missing. A recycled
                // holder would otherwise keep the previous post's text.
                if (postHolder.authorNameText != null) {
                    if (relativeBlock.getPost().getOwner() != null) {
                        postHolder.authorNameText.setText(relativeBlock.getPost().getOwner().getFullName());
                    } else {
                        postHolder.authorNameText.setText("");
                    }
                }

                if (postHolder.dateText != null) {
                    if (relativeBlock.getPost().getTimestamp() != null) {
                        postHolder.dateText.setText(ViewUtils.formatDate(relativeBlock.getPost().getTimestamp()));
                    } else {
                        postHolder.dateText.setText("");
                    }
                }

                if (postHolder.postNameText != null) {
                    if (relativeBlock.getPost().getName() != null) {
                        postHolder.postNameText.setText(relativeBlock.getPost().getName());
                    } else {
                        postHolder.postNameText.setText("");
                    }
                }

                if (postHolder.postText != null) {
                    if (relativeBlock.getPost().getTextLimited() != null) {
                        postHolder.postText.setText(relativeBlock.getPost().getTextLimited());
                    } else {
                        postHolder.postText.setText("");
                    }
                }

                if (postHolder.frame != null) {
                    postHolder.frame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // Sends the first visible position along with the id so the host
                                // can return to the same scroll place.
                                listener.onPostClick(relativeBlock.getPost().getId(), getScrollPosition());
                            }
                        }
                    });
                }

                break;

            case POST_CATEGORY:
                PostGroupViewHolder categoryHolder = (PostGroupViewHolder) h;
                PostCategoryBlock categoryBlock = (PostCategoryBlock) getBlock(position);

                if (categoryHolder.image != null) {
                    // INVISIBLE rather than GONE keeps the icon's space, so the category row lines
                    // up with the group row that shares this holder.
                    categoryHolder.image.setVisibility(View.INVISIBLE);
                }

                if (categoryHolder.crossFrame != null) {
                    // The close button is hidden when the adapter was built with hideCrossButton.
                    // Otherwise its tap goes to listener.onCategoryClick.
                    if (hideCrossButton) {
                        categoryHolder.crossFrame.setVisibility(View.GONE);
                    } else {
                        categoryHolder.crossFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCategoryClick();
                                }
                            }
                        });
                    }
                }

                categoryHolder.groupNameText.setText(categoryBlock.getCategory().getName());
                // The date shown is the current post's timestamp, not a value from the category.
                categoryHolder.dateText.setText(ViewUtils.formatDate(post.getTimestamp()));
                break;

            case SURVEY:
                final SurveyViewHolder surveyHolder = (SurveyViewHolder) h;
                final SurveyBlock surveyBlock = (SurveyBlock) getBlock(position);

                // The poll is fetched lazily and stored on the block through setSurvey, so only
                // the first bind of a survey row makes a request. On failure the row stays
                // unfilled.
                if (surveyBlock.getSurvey() != null) {
                    bindSurvey(surveyHolder, surveyBlock);
                } else {
                    authClient.loadSurvey(surveyBlock.getSurveyId(), new SurveyLoadListener() {
                        @Override
                        public void onLoaded(Poll survey) {
                            surveyBlock.setSurvey(survey);
                            bindSurvey(surveyHolder, surveyBlock);
                        }

                        @Override
                        public void onFailure() {
                            System.out.println("sdfsdafsdf");
                        }

                    });
                }
                break;

            case DIVIDER:
                DividerViewHolder dividerHolder = (DividerViewHolder) h;
                DividerBlock dividerBlock = (DividerBlock) getBlock(position);

                // The label goes through the same HTML and link handling as body text, after
                // uppercasing.
                setLinkedText(dividerHolder.text, dividerBlock.getLabel().toUpperCase());
                dividerHolder.setDividerStyle(dividerBlock.getStyle());

                // The label text is hidden when the divider style value is 2 or the label is
                // empty, whatever the other styles are.
                if (dividerBlock.getStyle() != 2 && dividerBlock.getLabel().length() != 0) {
                    dividerHolder.text.setVisibility(View.VISIBLE);
                } else {
                    dividerHolder.text.setVisibility(View.GONE);
                }
                break;

            case LIST_ITEM_UNORDERED:
                ListItemViewHolder listHolder = (ListItemViewHolder) h;
                final ListItemBlock listBlock = (ListItemBlock) getBlock(position);

                // The bullet icon depends on the block's list type.
                listHolder.setIcon(listBlock.getListType());
                setLinkedText(listHolder.text, listBlock.getText());
                break;

            case LIST_ITEM_ORDERED:
                NumberViewHolder numberHolder = (NumberViewHolder) h;
                final ListItemBlock listBlock1 = (ListItemBlock) getBlock(position);

                // The marker is whatever getNumber returns. The item text is then parsed as HTML
                // like other body text.
                numberHolder.numText.setText(listBlock1.getNumber());
                setLinkedText(numberHolder.text, listBlock1.getText());
                break;

            case LIKE_PANEL:
                final ReactionViewHolder reactionHolder = (ReactionViewHolder) h;
                final LikePanelBlock likeBlock = (LikePanelBlock) getBlock(position);

                // Runs on every bind of this row until a request succeeds. Only onOpen sets
                // pinned, so a failed request is simply repeated on the next bind.
                if (!post.isPinned()) {
                    authClient.setToggle(post.getId(), new ToggleListener() {
                        @Override
                        public void onOpen() {
                            post.setPinned(true);
                        }

                        @Override
                        public void onClose() {
                            System.out.println("fsdfsdf");
                        }
                    });
                }

                reactionHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles between Like and Unset. For example, Like becomes Unset,
                        // while Dislike or Unset becomes Like.
                        Rating rating = post.getRating() == Rating.Like ? Rating.Unset : Rating.Like;

                        // The new state shows at once. post's rating changes only when the server
                        // accepts it, and on failure the toast appears and the view returns to the
                        // stored rating.
                        reactionHolder.setReaction(rating);
                        authClient.rateAndExpand(post.getId(), rating, new ExpandListener() {
                            @Override
                            public void onOpen() {
                                post.setRating(rating);
                                reactionHolder.setReaction(rating);
                            }

                            @Override
                            public void onClose() {
                                Toast.makeText(context, "Не удалось изменить оценку", Toast.LENGTH_LONG).show();
                                reactionHolder.setReaction(post.getRating());
                            }
                        });
                    }
                });

                reactionHolder.dislikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the like button: Dislike becomes Unset, and any other rating
                        // becomes Dislike.
                        Rating rating = post.getRating() == Rating.Dislike ? Rating.Unset : Rating.Dislike;

                        reactionHolder.setReaction(rating);
                        authClient.rateAndExpand(post.getId(), rating, new ExpandListener() {
                            @Override
                            public void onOpen() {
                                post.setRating(rating);
                                reactionHolder.setReaction(rating);
                            }

                            @Override
                            public void onClose() {
                                Toast.makeText(context, "Не удалось изменить оценку", Toast.LENGTH_LONG).show();
                                reactionHolder.setReaction(post.getRating());
                            }
                        });
                    }
                });

                reactionHolder.othersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Pressed OTHERS button", Toast.LENGTH_LONG).show();
                    }
                });

                reactionHolder.favoritesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Pressed FAVORITES button", Toast.LENGTH_LONG).show();
                    }
                });

                reactionHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the post URL through the system chooser in shareLink, not through
                        // the ActionListener.
                        shareLink(post.getUrl());
                    }
                });

                // Sets the starting state from the stored rating each time the row is bound.
                reactionHolder.setReaction(post.getRating());

                break;

            case SOCIAL_NETWORKS:
                ShareViewHolder shareHolder = (ShareViewHolder) h;
                final SocialNetworksBlock socialBlock = (SocialNetworksBlock) getBlock(position);

                // These handlers call listener with no null check, so setActionListener must have
                // been called before any share button is tapped.
                shareHolder.vkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShare(post, ShareChannel.VK);
                    }
                });

                shareHolder.okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShare(post, ShareChannel.Odnoklassniki);
                    }
                });

                shareHolder.facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShare(post, ShareChannel.Facebook);
                    }
                });

                shareHolder.mailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShare(post, ShareChannel.Email);
                    }
                });

                break;

            case COMMENT_TOP:
                final CommentsHeaderViewHolder headerHolder = (CommentsHeaderViewHolder) h;
                final TopCommentBlock topBlock = (TopCommentBlock) getBlock(position);

                // The count comes from the TopCommentBlock, built from the post in rebuildBlocks.
                headerHolder.commentsCountText.setText(topBlock.getCommentsCount() + "");
                headerHolder.sortingText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter does not change the order itself here: it tells the host,
                        // which has to call setSortOrder to change it.
                        blockListener.onCommentsToggle();
                    }
                });

                // The label names the current order: newest first for ByDate, most interesting
                // first for ByRating.
                switch (sortOrder) {
                    case ByDate:
                        headerHolder.sortingText.setText("Сначала новые");
                        break;
                    case ByRating:
                        headerHolder.sortingText.setText("Сначала интересные");
                        break;
                }

                headerHolder.addCommentFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // blockListener is called without a null check here, unlike the
                        // per-comment reply button below.
                        blockListener.onCommentReply();
                    }
                });

                break;

            case COMMENT_BOTTOM:
                final RespondViewHolder respondHolder = (RespondViewHolder) h;
                final BottomCommentBlock bottomBlock = (BottomCommentBlock) getBlock(position);

                respondHolder.respondFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The footer's frame fetches nothing new: loadMore only raises the page
                        // limit and rebuilds from comments already held by the post.
                        loadMore();
                    }
                });

                if (hasMoreComments) {
                    respondHolder.respondFrame.setVisibility(View.VISIBLE);
                } else {
                    respondHolder.respondFrame.setVisibility(View.GONE);
                }

                break;

            case COMMENT:
                CommentViewHolder commentHolder = (CommentViewHolder) h;
                final CommentBlock commentBlock = (CommentBlock) getBlock(position);
                boolean hasPrevious;

                // true when the previous row is a comment of a smaller depth
                int index = position - 1;
                // position - 1 is never negative here: contentBlocks always ends with the
                // TopCommentBlock, so a comment row always has a row before it.
                if (getBlock(index) instanceof CommentBlock) {
                    hasPrevious = ((CommentBlock) getBlock(index)).getComment().getDepth() < commentBlock.getComment().getDepth();
                } else {
                    hasPrevious = false;
                }

                commentHolder.authorText.setText(commentBlock.getComment().getOwner().getFullName());
                commentHolder.timeText.setText(ViewUtils.formatDateTime(commentBlock.getComment().getTimestamp()));
                // Deleted comments keep their row and show a fixed deleted-comment text instead of
                // their own text.
                ViewUtils.setHtmlText(commentHolder.commentText, !commentBlock.getComment().isDeleted()
                        ? commentBlock.getComment().getText()
                        : "Комментарий удалён");

                long rating = commentBlock.getComment().getRatingScore();
                // A zero score shows nothing. Positive scores get a plus sign and negative ones
                // keep their minus, so 3 shows "+3" and -2 shows "-2".
                if (rating == 0) {
                    commentHolder.likeCountText.setText("");
                } else {
                    if (rating > 0) {
                        commentHolder.likeCountText.setText("+" + rating);
                    } else {
                        commentHolder.likeCountText.setText("" + rating);
                    }

                }

                // The show/hide-replies frames appear only for comments that have replies, as
                // linked by rebuildComments.
                if (commentBlock.getComment().getReplies().size() > 0) {
                    commentHolder.respondFrame.setVisibility(View.VISIBLE);
                    commentHolder.subcommentFrame.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.respondFrame.setVisibility(View.GONE);
                    commentHolder.subcommentFrame.setVisibility(View.GONE);
                }

                long depth = commentBlock.getComment().getDepth();
                // The side lines depend on the nesting depth and on whether the row above is a
                // shallower comment.
                commentHolder.updateSubLines(depth, hasPrevious);

                String avatarUrl = "https://portal.example/uploads/" + commentBlock.getComment().getOwner().getId() +
                        "/" + commentBlock.getComment().getOwner().getAvatar();

                // Top-level comments use the big avatar and replies use the small one. The unused
                // view's background is cleared and it is hidden, so a recycled holder does not
                // show two avatars.
                if (depth == 0) {
                    ViewUtils.loadRoundedImage(avatarUrl, commentHolder.avatarBig, context);
                    commentHolder.avatarSmall.setBackground(null);
                    commentHolder.avatarBig.setVisibility(View.VISIBLE);
                    commentHolder.avatarSmall.setVisibility(View.GONE);
                } else {
                    ViewUtils.loadRoundedImage(avatarUrl, commentHolder.avatarSmall, context);
                    commentHolder.avatarBig.setBackground(null);
                    commentHolder.avatarBig.setVisibility(View.GONE);
                    commentHolder.avatarSmall.setVisibility(View.VISIBLE);
                }

                commentHolder.subcommentFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding or collapsing changes which rows getAllComments yields, so the
                        // whole row set is rebuilt and the adapter is told that everything
                        // changed.
                        commentBlock.getComment().setExpanded(!commentBlock.getComment().isExpanded());
                        rebuildBlocks();
                        notifyDataSetChanged();
                    }
                });

                // The reply count is put into the right plural form before the show or hide prefix
                // is added.
                String answers = formatAnswers(commentBlock.getComment().getReplies().size());
                if (commentBlock.getComment().isExpanded()) {
                    commentHolder.respondsText.setText("Скрыть " + answers);
                    commentHolder.respondIcon.setBackgroundResource(R.drawable.ic_dark_comments_check_mark_up_off);
                } else {
                    commentHolder.respondsText.setText("Показать " + answers);
                    commentHolder.respondIcon.setBackgroundResource(R.drawable.ic_dark_comments_check_mark_down_off);
                }

                commentHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (blockListener != null) {
                            blockListener.onCommentReply(commentBlock.getComment());
                        }
                    }
                });

                break;

            case QUOTE_TYPE_1:
                TextViewHolder textHolder = (TextViewHolder) h;
                QuoteBlock quoteBlock = (QuoteBlock) getBlock(position);

                // Quote text is set as plain text, without the HTML parsing and link handling used
                // for body text.
                textHolder.text.setText(quoteBlock.getText());
                break;

        }
    }

    /**
     * Picks one of three Russian noun forms from the last digits. Endings 1, 2-4 and the rest get
     * different words, and numbers whose last two digits are 11 to 14 fall into the last group.
     * For example, 1 and 21 get the first form, 22 gets the second, and 11, 12, 5 and 0 get the
     * third. The test uses the decimal text, and Math.abs keeps negative counts consistent.
     */
    private String formatAnswers(long answers) {
        String text = "" + answers;
        long hundred = Math.abs(answers) % 100;

        if (hundred != 11 && text.endsWith("1")) {
            return text + " ответ";
        } else if (((hundred != 12 && text.endsWith("2")) ||
                (hundred != 13 && text.endsWith("3")))
                        || (hundred != 14 && text.endsWith("4"))) {
            return text + " ответа";
        } else {
            return text + " ответов";
        }
    }

    /**
     * Sends the link as plain text through an ACTION_SEND chooser, so the user picks the app that
     * shares it.
     */
    private void shareLink(String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Поделиться ссылкой на статью"));
    }

    @Override
    public void onViewRecycled(MediaViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder h = (ImageViewHolder) holder;

            // The height is recorded only after the view has been laid out (non-zero). The first
            // height stored for a URL is kept, and later ones are ignored.
            if (h.image.getHeight() != 0) {
                if (!heightCache.containsKey(h.url)) {
                    heightCache.put(h.url, h.image.getHeight());
                }
            }
        } else if (holder instanceof PostViewHolder) {
            PostViewHolder h = (PostViewHolder) holder;
            // Related-post covers are cleared on recycle, since a later bind of a post without a
            // cover does not set the image.
            h.image.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Builds a new SurveyAdapter on every bind. If the poll already holds the user's vote, the
     * list opens in results mode and taps are off. Otherwise taps pick a pending option and the
     * vote button sends it.
     */
    private void bindSurvey(final SurveyViewHolder surveyHolder, final SurveyBlock surveyBlock) {
        if (surveyHolder.question != null) {
            surveyHolder.question.setText(surveyBlock.getSurvey().getName());
        }

        if (surveyHolder.type != null) {
            surveyHolder.type.setText("Публичный опрос");
        }

        if (surveyHolder.votedCounter != null) {
            surveyHolder.votedCounter.setText("Проголосовало " + surveyBlock.getSurvey().getTotalVotes());
        }


        final SurveyAdapter adapter = new SurveyAdapter(surveyBlock.getSurvey());

        if (surveyHolder.list != null) {
            if (surveyBlock.getSurvey().getVote() != null) {
                // Opens the list in results mode with the earlier vote marked. false means nothing
                // is counted again, since the totals already include that vote.
                adapter.select((long) surveyBlock.getSurvey().getVote() * 1, false);
            }

            if (surveyBlock.getSurvey().getVote() == null) {
                surveyHolder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        PollOption option = adapter.getOption(i);

                        // Tapping the pending option a second time clears it and hides the vote
                        // button. Tapping another option replaces the pick.
                        if (adapter.votedId != null && adapter.votedId == option.getId()) {
                            adapter.setVotedId(null);
                            surveyHolder.voteButton.setVisibility(View.GONE);
                        } else {
                            adapter.setVotedId(option.getId());
                            surveyHolder.voteButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                surveyHolder.list.setOnItemClickListener(null);
            }

            surveyHolder.list.setAdapter(adapter);

            surveyHolder.list.setDivider(null);
            surveyHolder.list.setDividerHeight(0);
        }

        if (surveyHolder.voteButton != null) {
            // The button is hidden in results mode or when no option is picked yet. A fresh
            // adapter has neither value set, so it starts hidden.
            if (adapter.selectedId != null || adapter.votedId == null) {
                surveyHolder.voteButton.setVisibility(View.GONE);
            } else {
                surveyHolder.voteButton.setVisibility(View.VISIBLE);
            }

            surveyHolder.voteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the pending option id. On failure nothing changes, so the pick stays
                    // and the user can tap vote again.
                    authClient.updateItem(surveyBlock.getSurvey().getId(), adapter.votedId, new SelectionListener() {
                        @Override
                        public void onOpen() {
                            // The argument is read before select clears votedId, so the chosen
                            // option is the one counted. The poll keeps the vote, so a rebound
                            // row shows the results instead of asking again.
                            surveyBlock.getSurvey().setVote(adapter.votedId.intValue());
                            // true counts the vote: the chosen option and the poll total each go
                            // up by one before the list redraws with percentages.
                            adapter.select(adapter.votedId, true);
                            surveyHolder.voteButton.setVisibility(View.GONE);
                            if (surveyHolder.votedCounter != null) {
                                // Read after select so the counter includes the vote just cast.
                                surveyHolder.votedCounter.setText("Проголосовало " + surveyBlock.getSurvey().getTotalVotes());
                            }
                        }

                        @Override
                        public void onClose() {
                            System.out.println("fsdfsdf");
                        }
                    });
                }
            });
        }
    }

    /**
     * Backs the survey ListView in two modes. With selectedId set it shows results with
     * percentages. Otherwise it shows checkboxes, where votedId marks the option picked but not
     * yet sent. Options are held in its own list, but the PollOption objects are the poll's, so
     * vote counts changed here show up in the poll too.
     */
    private class SurveyAdapter extends BaseAdapter {
        Poll poll;
        private ArrayList<PollOption> options = new ArrayList<>();
        private Long selectedId = null;
        private Long votedId = null;

        public Object getItem(int i) {
            return getOption(i);
        }

        public SurveyAdapter(Poll poll) {
            this.poll = poll;
            // The constructor copies the poll's options into a new ArrayList so the adapter has
            // its own list to index by position.
            options = new ArrayList<PollOption>(poll.getOptions());
        }

        public int getCount() {
            return options.size();
        }

        public PollOption getOption(int position) {
            return options.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0. The click handler in bindSurvey looks options up by position
            // instead.
            return 0;
        }

        /**
         * Switching to results mode also clears any pending pick, so the vote button logic sees
         * votedId as null afterwards.
         */
        public void select(Long selectedId, boolean vote) {
            this.selectedId = selectedId;
            votedId = null;
            if (vote) {
                incrementVotes();
            }
            notifyDataSetChanged();
        }

        public void setVotedId(Long votedId) {
            this.votedId = votedId;
            notifyDataSetChanged();
        }

        /**
         * Does nothing until selectedId is set. It then adds one to the matching option and one to
         * the poll total, so the percentages still add up.
         */
        public void incrementVotes() {
            if (selectedId != null) {
                for (PollOption option : options) {
                    if (option.getId() == selectedId) {
                        option.setVotes(option.getVotes() + 1);
                    }
                }
                poll.setTotalVotes(poll.getTotalVotes() + 1);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call and ignores convertView, so no state carries over
            // between options.
            View itemView = LayoutInflater.from(BlockAdapter.this.context).inflate(R.layout.media_survey_option, null);

            TextView optionText = (TextView) itemView.findViewById(R.id.tvOptionText);
            itemView.findViewById(R.id.vMainBackground);
            View percentBackground = itemView.findViewById(R.id.vPercentBackground);
            View emptyCheckBox = itemView.findViewById(R.id.vEmptyCheckBox);
            ImageView tickBig = (ImageView) itemView.findViewById(R.id.ivTickBig);
            ImageView tickSmall = (ImageView) itemView.findViewById(R.id.ivTickSmall);
            TextView percentText = (TextView) itemView.findViewById(R.id.tvPercent);

            optionText.setTypeface(typefaceProvider.getTypeface(TypefaceProvider.FontFamily.RobotoRegular));

            PollOption option = options.get(position);

            if (selectedId != null) {
                emptyCheckBox.setVisibility(View.GONE);
                tickBig.setVisibility(View.GONE);
                percentText.setVisibility(View.VISIBLE);

                if (option.getId() == selectedId) {
                    tickSmall.setVisibility(View.VISIBLE);
                } else {
                    tickSmall.setVisibility(View.GONE);
                }

                float percents = 0;
                // With zero total votes the share stays 0 instead of dividing by zero.
                if (poll.getTotalVotes() > 0) {
                    percents = option.getVotes() /
                            ((float) poll.getTotalVotes());
                }
                // The share is truncated, not rounded. For example, 3 votes out of 12 give 0.25
                // and "25 %", and 2 of 3 give 66.
                percentText.setText(((int) (percents * 100)) + " %");

                setPercentWidth(percentBackground, percents);
                // Three spaces separate the option text from its vote count, and the gray span
                // starts right after them so only the count is gray.
                String bareText = option.getText() + "   ";
                String text = bareText + option.getVotes();
                Spannable spanRange = new SpannableString(text);

                spanRange.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_gray_9)), bareText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                optionText.setText(spanRange, TextView.BufferType.SPANNABLE);
            } else {
                percentText.setVisibility(View.GONE);
                tickSmall.setVisibility(View.GONE);

                // The big tick marks the pending pick, and every other option shows an empty
                // checkbox.
                if (votedId != null && option.getId() == votedId) {
                    emptyCheckBox.setVisibility(View.GONE);
                    tickBig.setVisibility(View.VISIBLE);
                } else {
                    emptyCheckBox.setVisibility(View.VISIBLE);
                    tickBig.setVisibility(View.GONE);
                }
                setPercentWidth(percentBackground, 0);
                optionText.setText(option.getText());
            }

            return itemView;
        }

        /**
         * The bar spans a share of the list width minus 32dp. For example, a width of 1080px with
         * 32dp at 96px and a share of 0.25 gives (1080 - 96) * 0.25 = 246px.
         */
        private void setPercentWidth(View background, float percent) {
            int width = recyclerView.getWidth();
            float padding = ViewUtils.dpToPx(32f, BlockAdapter.this.context);
            background.getLayoutParams().width = (int) ((width - padding) * percent);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 content rows, 4 comment rows and 2 related posts give 17: positions 0-9,
        // 10-13, then the footer at 14, then 15-16.
        return contentBlocks.size() + blocks.size() + 1 + relatedBlocks.size();
    }

    // Rows are: content blocks, comments, the footer block, related posts
    private Block getBlock(int position) {
        // Each segment's size is taken off in turn. With the example sizes, position 15 becomes 5
        // after the content rows, 1 after the comments, and 0 after the footer, which selects
        // relatedBlocks[0]. Positions past the end return null.
        int index = position;

        if (contentBlocks.size() > index) {
            return contentBlocks.get(index);
        }

        index -= contentBlocks.size();
        if (blocks.size() > index) {
            return blocks.get(index);
        }

        index -= blocks.size();
        if (index == 0) {
            return footerBlock;
        }

        index -= 1;
        if (relatedBlocks.size() > index) {
            return relatedBlocks.get(index);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The int produced here is what onCreateViewHolder and onBindViewHolder turn back into a
        // BlockType.
        return getBlock(position).getType().type;
    }

    private int getScrollPosition() {
        // Assumes a LinearLayoutManager on the list and returns 0 when no RecyclerView was given.
        return recyclerView != null ?
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() : 0;
    }

    /**
     * Builds the full row set in a fixed order. For example, parsed rows [T1, T2] become [G, T1,
     * T2] after the group row and [C, G, T1, T2] after the category row, since both insert at
     * index 0. Owner, like panel, the optional journal row and the comment header are then
     * appended. The list from BlockParser.parse must accept add calls.
     */
    private void rebuildBlocks() {
        contentBlocks = BlockParser.parse(post, authClient);

        if (community != null) {
            addGroupBlock(community);
        }

        if (tag != null) {
            addCategoryBlock(tag);
        }

        addOwnerBlock();
        addLikePanelBlock();

        // The journal row stays while the community is unsubscribed, or when it was unsubscribed
        // when the adapter was created.
        if ((community != null && !community.isSubscribed())
                || notSubscribedAtStart) {
            addJournalBlock();
        }

        // Always the last content row. The COMMENT case relies on it so that comment rows never
        // start at position 0.
        contentBlocks.add(new TopCommentBlock(post));

        rebuildComments();

        footerBlock = new BottomCommentBlock(post);

        // Related rows are rebuilt from the current categories list, so they follow the latest
        // setCategories call.
        relatedBlocks.clear();
        for (Topic category : categories) {
            relatedBlocks.add(new RelativePostBlock(category));
        }
    }

    private void addOwnerBlock() {
        contentBlocks.add(new OwnerBlock(post.getOwner()));
    }

    private void addLikePanelBlock() {
        contentBlocks.add(new LikePanelBlock());
    }

    private void addJournalBlock() {
        contentBlocks.add(new JournalBlock(community));
    }

    /**
     * Rebuilds only the comment rows with the current page and order. The parsed body and the
     * header rows stay as they are.
     */
    public void refreshComments() {
        rebuildComments();
        notifyDataSetChanged();
    }

    public void addComment(Comment comment) {
        // Clearing the lock makes the next rebuildComments link parents and replies again, so the
        // new comment is attached to its parent.
        post.setComments(post.getComments() + 1);
        post.getReplies().add(comment);
        post.setLocked(false);

        refreshComments();

        // Checked after the first refresh because that pass can set the parent from the comment's
        // reply id. A collapsed parent is then expanded and the rows rebuilt again so the new
        // reply is visible.
        if (comment.getParent() != null && !comment.getParent().isExpanded()) {
            comment.getParent().setExpanded(true);
            refreshComments();
        }
    }

    public void removeComment(Comment comment) {
        // The comment counter and the flat list change together, and the lock is cleared so the
        // parent links are rebuilt without the removed comment.
        post.setComments(post.getComments() - 1);
        post.getReplies().remove(comment);
        post.setLocked(false);

        refreshComments();
    }

    private void rebuildComments() {
        blocks.clear();

        ArrayList<Comment> replies = post.getReplies();
        ArrayList<Comment> list = new ArrayList<Comment>();

        // Link every comment to its parent once per change of the comment list
        if (!post.isLocked()) {
            post.setLocked(true);

            // Indexes every comment by id and empties every reply list first, so linking again
            // cannot add a reply twice.
            LongSparseArray<Comment> map = new LongSparseArray<>();

            for (Comment comment : replies) {
                map.append(comment.getId(), comment);
                comment.getReplies().clear();
            }

            for (Comment current : replies) {
                // A reply id of 0 marks a top-level comment. A reply to an id not in the list is
                // left unattached.
                if (current.getReply() != 0) {
                    Comment parent = map.get(current.getReply());
                    if (parent != null) {
                        parent.addReply(current);
                        current.setParent(parent);
                    }
                }
            }
        }

        // Sorts the list returned by post.getReplies(), then each comment's replies, with the same
        // comparator, so every level follows sortOrder.
        Collections.sort(replies, dateComparator);

        for (Comment comment : replies) {
            comment.sortReplies(dateComparator);
        }

        int count = 0;
        int limit = getPageSize();
        hasMoreComments = false;



        // Only depth-0 comments count toward the page limit, and each accepted one brings all the
        // rows getAllComments yields. For example, with limit 3 and 5 top-level comments, the
        // first 3 in sorted order are shown and hasMoreComments becomes true.
        for (Comment comment : replies) {
            if (comment.getDepth() == 0) {
                if (count < limit) {
                    count++;
                    list.addAll(comment.getAllComments());
                } else {
                    hasMoreComments = true;
                }
            }
        }

        for (Comment comment : list) {
            blocks.add(new CommentBlock(comment));
        }
    }

    public void setSortOrder(SortOrder sortOrder) {
        // The comparators read this field when they run, so a refresh is enough to re-sort.
        this.sortOrder = sortOrder;
        refreshComments();
    }

    private void loadImageInto(final String url, final ThumbnailViewHolder h) {
        final boolean hadHeight;
        // Remembers whether a cached height was applied. Without one, the callback switches to
        // WRAP_CONTENT so the view takes the bitmap's height.
        if (hadHeight = heightCache.containsKey(url)) {
            h.image.getLayoutParams().height = heightCache.get(url);
            h.image.requestLayout();
        }

        if (context != null) {
            // Skips the load when this holder already shows the bitmap for this URL, since title
            // is set only after a successful load.
            if (h.image != null && !url.equals(h.title)) {
                com.bumptech.glide.Glide
                        .with(this.context)
                        .asBitmap()
                        .load(url)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .dontAnimate()
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                                // Drops the result if the holder has been rebound to another URL
                                // in the meantime, so a slow load cannot overwrite a newer image.
                                if (h.image != null && url.equals(h.url)) {
                                    if (!hadHeight) {
                                        h.image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    }

                                    h.image.setImageBitmap(resource);
                                    // Recording the shown URL lets a rebind of the same image skip
                                    // both the clearing in onBindViewHolder and a new load.
                                    h.title = url;

                                    if (!hadHeight) {
                                        h.image.requestLayout();
                                    }
                                }
                            }
                        });
            }
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setCategories(List<Topic> categories) {
        // The given list is kept, and every row is rebuilt so that one related-post row exists per
        // topic.
        this.categories = categories;
        rebuildBlocks();
        notifyDataSetChanged();
    }

    private void addGroupBlock(Community community) {
        PostGroupBlock groupBlock = new PostGroupBlock(community);
        // Inserted at the front so the group row sits above the parsed body.
        contentBlocks.add(0, groupBlock);
    }

    private void addCategoryBlock(Tag tag) {
        PostCategoryBlock categoryBlock = new PostCategoryBlock(tag);
        // Also inserted at index 0. When both exist, it ends up above the group row because it is
        // added after it.
        contentBlocks.add(0, categoryBlock);
    }


    /**
     * Host callbacks for navigation and sharing: opening a post with the scroll position to
     * restore, tapping the category close button, sharing to a channel, and opening any other
     * link.
     */
    public interface ActionListener {
        void onPostClick(long id, int scrollPosition);
        void onCategoryClick();
        void onShare(Post post, ShareChannel channel);
        void onLinkClick(String url);
    }

    public void setLinkedText(TextView view, String text) {
        // The editor's image marker is rewritten before parsing. Trailing whitespace from the HTML
        // conversion is trimmed so rows do not end in blank lines.
        Spanned spanned = HtmlCompat.fromHtml(text.replace("esp-editor-image", "image"), HtmlCompat.FROM_HTML_MODE_COMPACT);
        CharSequence charSequence = ViewUtils.trimTrailingWhitespace(spanned);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(charSequence);
        URLSpan[] urls = strBuilder.getSpans(0, charSequence.length(), URLSpan.class);
        // Each URLSpan is swapped for a ClickableSpan that routes the tap through the listener.
        for (final URLSpan span : urls) {
            replaceLink(strBuilder, span);
        }

        view.setText(strBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void replaceLink(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan myActivityLauncher = new ClickableSpan() {
            public void onClick(View view) {
                String url = span.getURL();

                // Links to portal posts open inside the app by id. Every other link goes to
                // onLinkClick with no null check on listener.
                if (url.startsWith("https://portal.example/post/")) {
                    if (url.contains("?")) {
                        // The query is removed so the last path segment is the id alone. For
                        // example, a post link ending in 123?x=1 gives 123.
                        url = url.substring(0, url.indexOf("?"));
                    }

                    try {
                        // String.split drops trailing empty strings, so a link ending in 123/
                        // still yields 123 as the last element.
                        String[] test = new URI(url).getPath().split("/");
                        url = test[test.length - 1];
                    } catch (URISyntaxException e) {
                        // When the URL cannot be parsed, the text after the last slash is used
                        // instead.
                        url = url.substring(url.lastIndexOf("/") + 1);
                        e.printStackTrace();
                    }

                    if (listener != null) {
                        long postId;
                        try {
                            postId = Long.parseLong(url);
                        } catch (NumberFormatException e) {
                            // A last segment that is not a number is not a post id, so the
                            // original full URL goes to onLinkClick instead.
                            listener.onLinkClick(span.getURL());
                            return;
                        }
                        listener.onPostClick(postId, getScrollPosition());
                    }
                    System.out.println("openPost");
                } else {
                    listener.onLinkClick(url);
                }
            }
        };
        // Start, end and flags were read before the old span is removed, because a removed span no
        // longer reports its range.
        strBuilder.setSpan(myActivityLauncher, start, end, flags);
        strBuilder.removeSpan(span);
    }
}
