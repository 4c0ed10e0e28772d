/*
 * Turns a PendingResult into a Task by registering a status listener that completes a
 * TaskCompletionSource; each path in the listener sets either a result or an exception and then
 * returns. Inside the listener the result is read with await and a zero timeout, so the code
 * relies on the result being ready when the status is delivered. A failed status becomes an
 * exception through GamesStatusUtils.convertStatus and then ApiExceptionUtil.fromStatus, unless a
 * fallback builds one. The four methods differ in how success is decided and in what happens to
 * the result on failure.
 */
package app.games.callback;

import com.google.android.gms.common.api.Status;

import app.play.services.sdk.common.api.PendingResult;
import app.play.services.sdk.common.api.Releasable;
import app.play.services.sdk.common.api.Result;
import app.play.services.sdk.common.support.ApiExceptionUtil;
import app.play.services.sdk.common.support.function.Converter;
import app.play.services.sdk.games.AnnotatedData;
import app.play.services.sdk.games.GamesStatusUtils;
import app.play.services.sdk.tasks.Task;
import app.play.services.sdk.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

public final class ResultMappers {

    static {
        StatusPredicate defaultPredicate = Status::isSuccess;
    }

    /**
     * Completes with the converted result when predicate accepts the status. Otherwise
     * failureMapper extracts data from the failed result; if that data is non-null, fallbackMapper
     * builds the exception from the converted status plus the data, and if it is null the generic
     * exception built from the status is used.
     */
    public static <R, PendingR extends Result, ExceptionData> Task<R> transformOrFallback(PendingResult<PendingR> pendingResult, StatusPredicate predicate, Converter<PendingR, R> successMapper, Converter<PendingR, ExceptionData> failureMapper, StatusDataCallback<ExceptionData> fallbackMapper) {
        TaskCompletionSource source;
        source = new TaskCompletionSource();
        pendingResult.addStatusListener(status -> {
            // Read before the predicate runs, so failureMapper also sees the result on the failure
            // path.
            PendingR result = pendingResult.await(0L, TimeUnit.MILLISECONDS);
            if (predicate.accepts(status)) {
                source.setResult(successMapper.convert(result));
                return;
            }
            ExceptionData exceptionData = failureMapper.convert(result);
            if (exceptionData != null) {
                source.setException(fallbackMapper.onResult(GamesStatusUtils.convertStatus(status), exceptionData));
                return;
            }
            source.setException(ApiExceptionUtil.fromStatus(GamesStatusUtils.convertStatus(status)));
        });
        return source.getTask();
    }

    /**
     * Completes with AnnotatedData on success and also on status code 3, with the boolean marking
     * the code-3 case. For code 3, stale is true, so the failure branch is skipped whatever
     * isSuccess says and the task holds AnnotatedData(data, true); a success with any other code
     * gives AnnotatedData(data, false).
     */
    public static <R extends Releasable, PendingR extends Result> Task<AnnotatedData<R>> transformBuffered(PendingResult<PendingR> pendingResult, Converter<PendingR, R> successMapper) {
        TaskCompletionSource source = new TaskCompletionSource();
        pendingResult.addStatusListener(status -> {
            // status code 3 still delivers the data, flagged through the boolean
            boolean stale = status.getStatusCode() == 3;
            // The converter runs before the status is checked, so a Releasable can already exist
            // on failure, which is why it is released below.
            R data = successMapper.convert(pendingResult.await(0L, TimeUnit.MILLISECONDS));
            if (!status.isSuccess() && !stale) {
                // The converter may return null, so release is guarded.
                if (data != null) {
                    data.release();
                }
                source.setException(ApiExceptionUtil.fromStatus(GamesStatusUtils.convertStatus(status)));
                return;
            }
            source.setResult(new AnnotatedData(data, stale));
        });
        return source.getTask();
    }

    /**
     * Only isSuccess decides, and the converter never runs on failure.
     */
    public static <R, PendingR extends Result> Task<R> transform(PendingResult<PendingR> pendingResult, Converter<PendingR, R> successMapper) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        pendingResult.addStatusListener(status -> {
            PendingR result = pendingResult.await(0L, TimeUnit.MILLISECONDS);
            if (status.isSuccess()) {
                source.setResult(successMapper.convert(result));
                return;
            }
            source.setException(ApiExceptionUtil.fromStatus(GamesStatusUtils.convertStatus(status)));
        });
        return source.getTask();
    }

    /**
     * Unlike transformOrFallback, the result is awaited only after predicate accepts the status;
     * on rejection it is never read.
     */
    public static <R, PendingR extends Result> Task<R> transformIfSuccess(PendingResult<PendingR> pendingResult, StatusPredicate predicate, Converter<PendingR, R> successMapper) {
        TaskCompletionSource source = new TaskCompletionSource();
        pendingResult.addStatusListener(status -> {
            if (predicate.accepts(status)) {
                PendingR result = pendingResult.await(0L, TimeUnit.MILLISECONDS);
                source.setResult(successMapper.convert(result));
                return;
            }
            source.setException(ApiExceptionUtil.fromStatus(GamesStatusUtils.convertStatus(status)));
        });
        return source.getTask();
    }
}
