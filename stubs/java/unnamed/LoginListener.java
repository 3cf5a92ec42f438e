package unnamed;

/**
 * Stand-in for the Facebook SDK's FacebookCallback.
 */
public interface LoginListener<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(LoginException error);
}
