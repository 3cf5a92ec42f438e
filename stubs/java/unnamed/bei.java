package unnamed;

/**
 * Stand-in for the Play services OnCompleteListener: a(task) is onComplete.
 */
public interface bei<T> {
    void a(bem<T> task);
}
