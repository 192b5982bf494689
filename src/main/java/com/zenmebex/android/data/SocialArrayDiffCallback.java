/*
 * Tells DiffUtil how two SocialObject lists differ: rows are matched by entityId, and a matched
 * row counts as changed when its approval, like count, comment count or photo count differs. It
 * only reads the two lists it is given, by index.
 */
package com.zenmebex.android.data;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.zenmebex.android.view_models.SocialObject;

import java.util.List;

public class SocialArrayDiffCallback extends DiffUtil.Callback {

    private final List<SocialObject> oldObjects;
    private final List<SocialObject> newObjects;

    public SocialArrayDiffCallback(List<SocialObject> oldObjects, List<SocialObject> newObjects) {
        this.oldObjects = oldObjects;
        this.newObjects = newObjects;
    }

    @Override
    public int getOldListSize() {
        return oldObjects.size();
    }

    @Override
    public int getNewListSize() {
        return newObjects.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // A match by entityId lets DiffUtil report a move or update instead of a removal plus an
        // insertion.
        return oldObjects.get(oldItemPosition).entityId.equals(newObjects.get(newItemPosition).entityId);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SocialObject oldSocialObject = oldObjects.get(oldItemPosition);
        SocialObject newSocialObject = newObjects.get(newItemPosition);

        // Only these four values are compared, so any other change, such as edited comment text
        // with an unchanged count, yields no change notification.
        boolean sameApproval = oldSocialObject.approved.equals(newSocialObject.approved);
        boolean sameLikeCount = oldSocialObject.likeCount.equals(newSocialObject.likeCount);
        boolean sameCommentCount = oldSocialObject.comments.size() == newSocialObject.comments.size();
        boolean samePhotoCount = oldSocialObject.mediaObjects.size() == newSocialObject.mediaObjects.size();

        return sameApproval && sameLikeCount && samePhotoCount && sameCommentCount;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Defers to the base class, which returns null, so the adapter receives no payload and
        // changed rows are rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
