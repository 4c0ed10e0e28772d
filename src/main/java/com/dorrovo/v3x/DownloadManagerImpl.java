/*
 * Defines one callback that hands an implementer a Long result.
 */
package com.dorrovo.v3x;

public interface DownloadManagerImpl {

    void onPostExecute(Long result);

}
