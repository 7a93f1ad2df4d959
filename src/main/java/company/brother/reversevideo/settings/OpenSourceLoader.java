/*
 * Contract for loading text asynchronously and handing it to a ResultCallback.
 */
package company.brother.reversevideo.settings;

import company.brother.reversevideo.base.ResultCallback;

public interface OpenSourceLoader {

    void load(ResultCallback callback);
}
