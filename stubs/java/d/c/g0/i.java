// Stand-in for the Facebook SDK's dialog base: a(callbackManager, callback) registers for the
// dialog's result, a(content) shows the dialog.
package d.c.g0;

public abstract class i<CONTENT, RESULT> {
    public abstract void a(d.c.e_2 callbackManager, d.c.g<RESULT> callback);

    public abstract void a(CONTENT content);
}
