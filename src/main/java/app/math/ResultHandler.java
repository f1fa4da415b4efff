/*
 * Stores a service result and its code in Audio's static fields, where the Audio method that sent
 * the request reads them.
 */
package app.math;

import game.ResultCallback;

final class ResultHandler implements ResultCallback
{
    @Override
    final public void onResult(Object response, int responseCode)
    {
        Audio.response = response;
        Audio.responseCode = responseCode;
    }
}
