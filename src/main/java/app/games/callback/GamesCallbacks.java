/*
 * Declares the callback methods through which results arrive, as DataHolder objects, status codes,
 * strings, Bundles, Contents, VideoCapabilities, RealTimeMessage values or a Status. It extends
 * Android's IInterface, so every implementation also provides asBinder. DataHolderCallbacks gives
 * each method declared here an empty body, so a concrete callback can override only what it
 * handles.
 */
package app.games.callback;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.video.VideoCapabilities;

/**
 * All methods return void; results can only be passed on by the implementation, for example to a
 * ResultHolder as the relay classes do.
 */
public interface GamesCallbacks extends IInterface {

    void onDataA(DataHolder holder);

    void onDataB(DataHolder holder);

    void onDataC(DataHolder holder);

    void onDataD(DataHolder holder);

    void onDataE(DataHolder holder);

    void onDataF(DataHolder holder);

    void onDataG(DataHolder holder);

    void onDataH(DataHolder holder);

    void onDataI(DataHolder holder);

    void onDataJ(DataHolder holder);

    void onDataK(DataHolder holder);

    void onDataL(DataHolder holder);

    void onDataM(DataHolder holder);

    void onDataN(DataHolder holder);

    void onDataO(DataHolder holder);

    void onDataP(DataHolder holder);

    void onDataQ(DataHolder holder);

    void onDataR(DataHolder holder);

    void onDataS(DataHolder holder);

    void onDataT(DataHolder holder);

    void onDataU(DataHolder holder);

    void onDataV(DataHolder holder);

    void onDataW(DataHolder holder);

    void onDataX(DataHolder holder);

    void onStatusA(int i);

    /**
     * The first int is named status here but i in DataHolderCallbacks; only the types and their
     * order must match.
     */
    void onStatusB(int status, int i2, String str);

    void onVideoA(int i, VideoCapabilities videoCapabilities);

    void onStatusC(int i, String str);

    /**
     * The boolean follows the status and the string; overrides must keep this exact order of
     * types.
     */
    void onStatusD(int status, String str, boolean z);

    void onStatusE(int i, boolean z);

    void onDataAa(DataHolder holder);

    /**
     * Delivers two holders at once; the order of the arguments is the only thing that tells them
     * apart.
     */
    void onDataPair(DataHolder dataHolder, DataHolder dataHolder2);

    void onContentsA(DataHolder holder, Contents contents);

    /**
     * Has the longest signature: a holder, a string and three Contents values.
     */
    void onSnapshotA(DataHolder holder, String str, Contents contents, Contents contents2, Contents contents3);

    void onDataListA(DataHolder holder, String[] strArr);

    void onRealTimeMessage(RealTimeMessage message);

    void onStringA(String str);

    /**
     * Receives an array, so an implementation handles a number of holders in a single call.
     */
    void onDataArray(DataHolder[] holders);

    void onBundleB(int i, Bundle bundle);

    void onStatusF(int i, String str);

    void onDataBa(DataHolder holder);

    void onDataListB(DataHolder holder, String[] strArr);

    void onStringB(String str);

    void onBundleC(int i, Bundle bundle);

    void onStatusG(int i, String str);

    void onDataCa(DataHolder holder);

    void onDataListC(DataHolder holder, String[] strArr);

    void onStringC(String str);

    void onStatusH(int i);

    void onBundleD(int i, Bundle bundle);

    void onStatusI(int i, String str);

    /**
     * The only method taking a Status object instead of a bare int code.
     */
    void onStatusResult(Status status);

    void onDataDa(DataHolder holder);

    void onDataListD(DataHolder holder, String[] strArr);

    void onStringD(String str);

    void onStatusJ(int i);

    void onBundleE(int i, Bundle bundle);

    void onStatusK(int i, String str);

    void onDataEa(DataHolder holder);

    void onDataListE(DataHolder holder, String[] strArr);

    void onStringE(String str);

    void onStatusL(int i);

    void onBundleF(int i, Bundle bundle);

    void onDataFa(DataHolder holder);

    void onDataListF(DataHolder holder, String[] strArr);

    void onDataGa(DataHolder holder);

    /**
     * The only callback without arguments.
     */
    void onDisconnect();

    void onStatusM(int i);

    void onDataHa(DataHolder holder);

    void onStatusN(int i);

    void onDataIa(DataHolder holder);

    void onDataJa(DataHolder holder);

    void onStatusO(int i);

    /**
     * ExtendedBufferCallback overrides this one and wraps its holder in an
     * ExtendedBufferResultImpl.
     */
    void onDataKa(DataHolder holder);

    void onStatusP(int i);

    void onDataLa(DataHolder holder);

    void onStatusQ(int i);

    void onDataMa(DataHolder holder);

    void onDataNa(DataHolder holder);

    void onDataOa(DataHolder holder);

    void onDataPa(DataHolder holder);

    void onDataQa(DataHolder holder);

    void onDataRa(DataHolder holder);

    void onDataSa(DataHolder holder);

    void onDataTa(DataHolder holder);

    void onDataUa(DataHolder holder);

    void onDataVa(DataHolder holder);

    /**
     * PlayerBufferCallback overrides this one and wraps its holder in a PlayerLoadResultImpl.
     */
    void onDataWa(DataHolder holder);

    void onDataXa(DataHolder holder);

    void onDataYa(DataHolder holder);

    void onDataZa(DataHolder holder);
}
