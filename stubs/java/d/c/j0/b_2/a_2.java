// Stand-in for the Facebook SDK's share result: the post id the host's answer gave, if any.
package d.c.j0.b_2;

public class a_2 {
    public final String postId;

    public a_2(String postId) {
        this.postId = postId;
    }
}
