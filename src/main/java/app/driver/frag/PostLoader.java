/*
 * Loads a post for MediaCommentsFragment, then builds the list adapter and starts loading its
 * comments. The post's extra context is fetched first: a community when the post has a pg id,
 * otherwise a category when it has a category id, otherwise nothing. Each of those routes,
 * including the lookups' failures, ends in bindAdapter.
 */
package app.driver.frag;

import est.auth.Media.listeners.CommentLoadListener;
import est.auth.Media.model.Community;
import est.auth.Media.model.Post;
import est.auth.Media.model.Tag;
import est.driver.ESTApp;
import est.auth.Media.BlockAdapter;

import android.widget.Toast;

class PostLoader implements CommentLoadListener {
    final MediaCommentsFragment fragment;
    final long postId;

    PostLoader(MediaCommentsFragment fragment, long postId) {
        this.fragment = fragment;
        this.postId = postId;
    }

    @Override
    public void onLoaded(Post post) {
        // The pg id takes priority over the category id, so a post with both only gets its
        // community loaded.
        if(post.getPgId() != null) {
            ESTApp.instance.auth.loadFeed(post.getPgId(), new RatingLoadCallback(this, post));
        } else if(post.getCategoryId() != null) {
            ESTApp.instance.auth.loadCategory(post.getCategoryId(), new PostDetailLoadCallback(this, post));
        } else {
            bindAdapter(post, null, null);
        }
    }

    void bindAdapter(Post post, Community community, Tag category) {
        // Loads finish asynchronously, so the fragment may already be detached. Its context and
        // child fragment manager are then unusable, and nothing is built.
        if (!fragment.isAdded()) {
            return;
        }
        MediaItemActions mediaActionListener = new MediaItemActions(this);
        fragment.adapter = new BlockAdapter(fragment.getContext(), ESTApp.instance.auth,
                fragment.recyclerView, fragment.getHostActivity().getMediaHelper(),
                fragment.getChildFragmentManager(), post,
                fragment.isMainPost(), community,
                category, mediaActionListener
        );
        fragment.adapter.setActionListener(fragment.actionListener);
        fragment.recyclerView.setAdapter(fragment.adapter);

        if(fragment.needsScroll) {

            // The requested index is read but no scrolling is performed.
            int viewIndex = fragment.getViewIndex();

            // Cleared so that a later bind does not enter this branch again.
            fragment.needsScroll = false;
        }

        // Comments are requested only after the adapter exists, because CommentsLoadCallback
        // writes them straight into fragment.adapter.
        ESTApp.instance.auth.loadPosts(postId, new CommentsLoadCallback(this));
    }

    @Override
    public void onFailure() {
        System.out.println("fsdfsdfsd");
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getContext(), "Не удалось загрузить публикацию", Toast.LENGTH_SHORT).show();
        }
    }
}
