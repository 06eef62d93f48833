package com.evvania.ikea.kmsapplication.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.CommentsListAdapter;
import com.evvania.ikea.kmsapplication.listeners.EndlessRecyclerOnScrollListener;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Controllers.KMSCommentsController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSComment;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSCommentsList;

import java.util.List;

/**
 * The comments of the current entry, with their replies: add a comment or a reply, delete one's own.
 * Opened by EntryOptionsDialog (for result 102) with the first page of comments handed over through
 * KMSApplication.setCurrentCommentsList and the entry through setCurrentEntry; RESULT_OK tells that the comments changed.
 */
public class CommentsActivity extends KMSActivity implements CommentsListAdapter.CommentsListListener {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private TextView mEmptyText;
    private TextView mReplyText;
    private EditText mCommentEditText;
    private TextView mSendButton;

    private CommentsListAdapter mAdapter;

    private KMSEntry mEntry;
    private KMSCommentsList mCommentsList;
    private List<KMSComment> mComments;
    private KMSComment mReplyToComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        //Set App Color
        Utils.setStatusBarColor(this);
        int appColor = Utils.getAppColor(this);

        //The entry and its first page of comments, handed over by the entry options dialog
        KMSApplication app = (KMSApplication) getApplication();
        mEntry = app.getCurrentEntry();
        // Each change is handed back through onCommentsChanged, so the opener sees the comments as
        // they are here.
        mCommentsList = new KMSCommentsList(app.getCurrentCommentsList());
        mComments = (List<KMSComment>) mCommentsList.getObjects();

        mToolbar = setUpBackToolbar(getString(R.string.comments));

        //Adding is for a user allowed to post, on an entry whose comments are not closed
        KMSUserAccess userAccess = KMS.getInstance(this).getUserAccess();
        boolean canPost = userAccess.isUserAllowedToPostComments() && !mEntry.isCommentsClosed();

        mEmptyText = (TextView) findViewById(R.id.comments_empty_text);
        mEmptyText.setText(getString(R.string.no_comments));

        mRecyclerView = (RecyclerView) findViewById(R.id.comments_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CommentsListAdapter(this, mComments, appColor, canPost, this);
        mRecyclerView.setAdapter(mAdapter);

        //Load the next pages while there are more comments than the loaded ones
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Paging stops once the shown top-level comments reach the total count. Only new
                // top-level comments raise that count, never replies.
                if (mComments.size() < mCommentsList.getTotalCount()) {
                    loadComments(page);
                }
            }
        });

        findViewById(R.id.comments_input_container).setVisibility(canPost ? View.VISIBLE : View.GONE);

        mReplyText = (TextView) findViewById(R.id.comments_reply_text);
        mReplyText.setTextColor(appColor);
        mReplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cancel the reply, back to a new comment
                setReplyTo(null);
            }
        });

        mCommentEditText = (EditText) findViewById(R.id.comments_edit_text);
        mCommentEditText.setHint(getString(R.string.add_comment));
        Utils.setCursorColor(mCommentEditText, appColor);

        mSendButton = (TextView) findViewById(R.id.comments_send_button);
        mSendButton.setText(getString(R.string.send));
        mSendButton.setTextColor(appColor);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        updateEmptyText();
    }

    /**
     * Loads a further page of comments and adds the ones not shown yet
     */
    private void loadComments(int page) {
        KMS.getInstance(this).getCommentsController().getCommentsList(mEntry.getId(), 0, "", page, new KMSCommentsController.OnListCommentsListener() {
            @Override
            public void onListCommentsCompleted(KMSCommentsList response) {
                // Duplicates are matched by comment id. New ones go after the loaded ones, in page
                // order.
                for (KMSComment comment : (List<KMSComment>) response.getObjects()) {
                    //A comment added here moves the later ones one place down the pages
                    if (findComment(comment.getCommentId()) == null) {
                        mComments.add(comment);
                    }
                }
                mAdapter.refresh();
                updateEmptyText();
            }

            @Override
            public void onListCommentsFailed() {
                Log.d("CommentsActivity", "onListCommentsFailed");
            }
        });
    }

    /**
     * Searches top-level comments only, not replies. Returns null when the id is not among them.
     */
    private KMSComment findComment(String commentId) {
        for (KMSComment comment : mComments) {
            if (comment.getCommentId().equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    /**
     * Sends the typed comment, as a reply to the chosen comment if any. An empty comment is not sent
     */
    private void sendComment() {
        // Whitespace only counts as empty. The trimmed text is what gets sent.
        String body = mCommentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        if (!hasConnection()) {
            showNoConnectionSnackbar();
            return;
        }

        // Kept from the moment of sending, so changing or cancelling the reply target while the
        // request runs does not move the new comment.
        final KMSComment parent = mReplyToComment;
        // Blocks a second send of the same text while one is pending. Either outcome enables it
        // again.
        mSendButton.setEnabled(false);

        KMS.getInstance(this).getCommentsController().addComment(mEntry.getId(), parent != null ? parent.getCommentId() : null, body, "", 0, new KMSCommentsController.OnAddCommentListener() {
            @Override
            public void onAddCommentCompleted(KMSComment comment) {
                mSendButton.setEnabled(true);
                mCommentEditText.setText("");
                setReplyTo(null);
                Utils.closeKeyboard(CommentsActivity.this);

                if (parent != null) {
                    //A reply goes at the end of its comment's replies
                    parent.getReplies().add(comment);
                } else {
                    //A new comment goes first
                    mComments.add(0, comment);
                    // Keeps the total in step with the prepended comment, so paging still stops at
                    // the right count.
                    mCommentsList.incTotalCount();
                }
                onCommentsChanged();
            }

            @Override
            public void onAddCommentFailed() {
                mSendButton.setEnabled(true);
                Utils.generateAlert(CommentsActivity.this);
            }
        });
    }

    /**
     * Sets the comment the next one replies to; null for a new comment
     */
    private void setReplyTo(KMSComment comment) {
        mReplyToComment = comment;
        if (comment != null) {
            // The trailing cross shows that tapping this text cancels the reply.
            mReplyText.setText(getString(R.string.replying_to) + " " + comment.getDisplayName() + "  \u2715");
            mReplyText.setVisibility(View.VISIBLE);
        } else {
            mReplyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReplyClick(KMSComment comment) {
        setReplyTo(comment);
        Utils.openKeyboard(mCommentEditText, this);
    }

    @Override
    public void onDeleteClick(final KMSComment comment) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_comment))
                .setMessage(getString(R.string.delete_comment_are_you_sure))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(comment);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void deleteComment(final KMSComment comment) {
        if (!hasConnection()) {
            showNoConnectionSnackbar();
            return;
        }

        KMS.getInstance(this).getCommentsController().deleteComment(comment.getCommentId(), new KMSCommentsController.OnDeleteCommentsListener() {
            @Override
            public void onDeleteCommentsCompleted(String response) {
                //A comment goes with its replies; a reply is taken out of its comment
                if (!mComments.remove(comment)) {
                    for (KMSComment parent : mComments) {
                        parent.getReplies().remove(comment);
                    }
                }
                // The adapter hands over the shown objects themselves, so the identity check finds
                // a deleted reply target and drops it.
                if (comment == mReplyToComment) {
                    setReplyTo(null);
                }
                onCommentsChanged();
            }

            @Override
            public void onDeleteCommentsFailed() {
                Utils.generateAlert(CommentsActivity.this);
            }
        });
    }

    /**
     * Shows the changed list, keeps it as the entry's current comments and tells the opener
     */
    private void onCommentsChanged() {
        mAdapter.refresh();
        updateEmptyText();
        ((KMSApplication) getApplication()).setCurrentCommentsList(mCommentsList);
        // Stays set for the rest of the screen's life, so the opener learns of any change made
        // here.
        setResult(RESULT_OK);
    }

    private void updateEmptyText() {
        mEmptyText.setVisibility(mComments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // The screen slides down on the way out while the one below stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }
}
