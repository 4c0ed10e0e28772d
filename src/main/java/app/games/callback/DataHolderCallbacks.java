/*
 * Supplies an empty implementation of every GamesCallbacks method, so a subclass can override only
 * the callbacks it expects to receive and let all others return at once. No body reads, stores or
 * releases its arguments, and no state is kept between calls. Methods marked final cannot be
 * overridden, so a subclass can react only to the non-final ones. For example, onDataKa and
 * onDataWa stay open to subclasses, while onDataG and onDataK are locked.
 */
package app.games.callback;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.video.VideoCapabilities;

/**
 * A subclass changes behaviour only by overriding; any call it does not override simply returns
 * without touching its arguments.
 */
public class DataHolderCallbacks extends GamesCallbacksStub {

    /**
     * Each onData method here receives one holder and ignores it; whether it is null or empty
     * makes no difference.
     */
    @Override
    public void onDataA(DataHolder holder) {
    }

    @Override
    public void onDataB(DataHolder holder) {
    }

    @Override
    public void onDataC(DataHolder holder) {

    }

    @Override
    public void onDataD(DataHolder holder) {

    }

    @Override
    public void onDataE(DataHolder holder) {

    }

    @Override
    public void onDataF(DataHolder holder) {

    }

    /**
     * Final and empty, so for every subclass an onDataG call is dropped; no subclass can react to
     * it.
     */
    @Override
    public final void onDataG(DataHolder holder) {

    }

    @Override
    public void onDataH(DataHolder holder) {

    }

    @Override
    public void onDataI(DataHolder holder) {

    }

    @Override
    public void onDataJ(DataHolder holder) {

    }

    @Override
    public final void onDataK(DataHolder holder) {

    }

    @Override
    public void onDataL(DataHolder holder) {

    }

    @Override
    public void onDataM(DataHolder holder) {

    }

    @Override
    public final void onDataN(DataHolder holder) {

    }

    @Override
    public final void onDataO(DataHolder holder) {

    }

    @Override
    public void onDataP(DataHolder holder) {

    }

    @Override
    public void onDataQ(DataHolder holder) {

    }

    @Override
    public final void onDataR(DataHolder holder) {

    }

    @Override
    public void onDataS(DataHolder holder) {

    }

    @Override
    public final void onDataT(DataHolder holder) {

    }

    @Override
    public void onDataU(DataHolder holder) {

    }

    @Override
    public final void onDataV(DataHolder holder) {

    }

    @Override
    public void onDataW(DataHolder holder) {

    }

    @Override
    public final void onDataX(DataHolder holder) {

    }

    /**
     * The single-int status handlers marked final, such as this one, discard the code for all
     * subclasses.
     */
    @Override
    public final void onStatusA(int i) {

    }

    /**
     * Parameter names need not match the interface, which names the first int status; Java matches
     * overrides by types alone.
     */
    @Override
    public void onStatusB(int i, int i2, String str) {

    }

    /**
     * The VideoCapabilities value is ignored here, like the int before it.
     */
    @Override
    public void onVideoA(int i, VideoCapabilities videoCapabilities) {

    }

    @Override
    public void onStatusC(int i, String str) {

    }

    @Override
    public final void onStatusD(int i, String str, boolean z) {

    }

    @Override
    public void onStatusE(int i, boolean z) {

    }

    @Override
    public void onDataAa(DataHolder holder) {

    }

    /**
     * Two holders arrive in one call; neither is read.
     */
    @Override
    public void onDataPair(DataHolder dataHolder, DataHolder dataHolder2) {

    }

    @Override
    public void onContentsA(DataHolder dataHolder, Contents contents) {

    }

    /**
     * Takes a holder, a string and three Contents values; all five are left unused by the empty
     * body.
     */
    @Override
    public void onSnapshotA(DataHolder dataHolder, String str, Contents contents, Contents contents2, Contents contents3) {

    }

    @Override
    public void onDataListA(DataHolder holder, String[] strArr) {

    }

    /**
     * Incoming real-time messages are dropped unless a subclass overrides this non-final method.
     */
    @Override
    public void onRealTimeMessage(RealTimeMessage realTimeMessage) {

    }

    @Override
    public void onStringA(String str) {

    }

    /**
     * Final, so no subclass can intercept a call carrying an array of holders.
     */
    @Override
    public final void onDataArray(DataHolder[] holder) {

    }

    @Override
    public void onBundleB(int i, Bundle bundle) {

    }

    @Override
    public void onStatusF(int i, String str) {

    }

    @Override
    public void onDataBa(DataHolder holder) {

    }

    @Override
    public void onDataListB(DataHolder holder, String[] strArr) {

    }

    @Override
    public void onStringB(String str) {

    }

    @Override
    public void onBundleC(int i, Bundle bundle) {

    }

    @Override
    public void onStatusG(int i, String str) {

    }

    @Override
    public void onDataCa(DataHolder holder) {

    }

    @Override
    public void onDataListC(DataHolder holder, String[] strArr) {

    }

    @Override
    public void onStringC(String str) {

    }

    @Override
    public final void onStatusH(int i) {

    }

    @Override
    public final void onBundleD(int i, Bundle bundle) {

    }

    @Override
    public void onStatusI(int i, String str) {

    }

    /**
     * Final handler for a whole Status object; success and failure are ignored alike.
     */
    @Override
    public final void onStatusResult(Status status) {

    }

    @Override
    public final void onDataDa(DataHolder holder) {

    }

    @Override
    public void onDataListD(DataHolder holder, String[] strArr) {

    }

    @Override
    public void onStringD(String str) {

    }

    @Override
    public final void onStatusJ(int i) {

    }

    @Override
    public final void onBundleE(int i, Bundle bundle) {

    }

    @Override
    public void onStatusK(int i, String str) {

    }

    @Override
    public final void onDataEa(DataHolder holder) {

    }

    @Override
    public void onDataListE(DataHolder holder, String[] strArr) {

    }

    @Override
    public void onStringE(String str) {

    }

    @Override
    public final void onStatusL(int i) {

    }

    @Override
    public void onBundleF(int i, Bundle bundle) {

    }

    @Override
    public final void onDataFa(DataHolder holder) {

    }

    @Override
    public void onDataListF(DataHolder holder, String[] strArr) {

    }

    @Override
    public final void onDataGa(DataHolder holder) {

    }

    /**
     * The only callback with no arguments; a subclass must override it to react, since nothing
     * happens here.
     */
    @Override
    public void onDisconnect() {
    }

    @Override
    public final void onStatusM(int i) {

    }

    @Override
    public void onDataHa(DataHolder holder) {

    }

    @Override
    public void onStatusN(int i) {

    }

    @Override
    public final void onDataIa(DataHolder holder) {

    }

    @Override
    public void onDataJa(DataHolder holder) {

    }

    @Override
    public final void onStatusO(int i) {

    }

    @Override
    public void onDataKa(DataHolder holder) {

    }

    @Override
    public final void onStatusP(int i) {

    }

    @Override
    public void onDataLa(DataHolder holder) {

    }

    @Override
    public final void onStatusQ(int i) {

    }

    @Override
    public void onDataMa(DataHolder holder) {

    }

    @Override
    public final void onDataNa(DataHolder holder) {

    }

    @Override
    public void onDataOa(DataHolder holder) {

    }

    @Override
    public final void onDataPa(DataHolder holder) {

    }

    @Override
    public final void onDataQa(DataHolder holder) {

    }

    @Override
    public void onDataRa(DataHolder holder) {

    }

    @Override
    public final void onDataSa(DataHolder holder) {

    }

    @Override
    public final void onDataTa(DataHolder holder) {

    }

    @Override
    public final void onDataUa(DataHolder holder) {

    }

    @Override
    public void onDataVa(DataHolder holder) {

    }

    @Override
    public void onDataWa(DataHolder holder) {

    }

    @Override
    public void onDataXa(DataHolder holder) {

    }

    @Override
    public void onDataYa(DataHolder holder) {

    }

    /**
     * The last of the onData..a group; like the others, it is non-final and empty.
     */
    @Override
    public void onDataZa(DataHolder holder) {

    }
}
