// Stand-in for the Facebook SDK's result callback, under the name the app's code calls:
// a(result) on success, a() on cancel, a(error) on error.
package d.c;

public interface g<RESULT> {
    void a(RESULT result);

    void a();

    void a(j error);
}
