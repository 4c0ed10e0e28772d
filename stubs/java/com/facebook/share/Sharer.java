// Stand-in for the Facebook SDK's share result (Sharer.Result): the post id the host's answer gave,
// if any.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
