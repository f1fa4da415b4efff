/*
 * Performs one social-service call, chosen by an integer request code, on whatever thread runs it,
 * and reports the outcome to an optional ResultCallback. The constructor copies the argument
 * array; run dispatches on the code, casts the arguments that code needs, and folds success and
 * service errors into a single status passed along with the result.
 */
package game;

import norrolio.gameconsole.services.SocialServiceException;
import norrolio.gameconsole.services.SocialServiceUnavailableException;

final class SocialRequest implements Runnable {
    private int requestCode;

    private Object[] args;

    private ResultCallback callback;

    public SocialRequest(int requestCode, Object[] args, ResultCallback callback) {
        this.requestCode = requestCode;
        // Copies the element references into a fresh array, so later changes to the caller's array
        // do not alter this request; a null args array throws NullPointerException here.
        this.args = new Object[args.length];
        System.arraycopy(args, 0, this.args, 0, args.length);
        this.callback = callback;
    }

    @Override
    public final void run() {
        boolean success = false;
        Number result = 0;
        int errorCode = 0;

        try  {
            switch (requestCode) {
                case 8 :
                    try  {
                        result = ServiceManager.socialService.getFloat((String) args[0]);
                        success = true;
                    } catch (SocialServiceUnavailableException e) {
                        // reported with status 0
                    }
                    break;
                case 1 :
                    // success is set before the call, but if hasFlag throws SocialServiceException
                    // the catch sets errorCode to 2, which takes precedence in the reported
                    // status.
                    success = true;
                    result = ServiceManager.socialService.hasFlag((String) args[0]) ? 1 : 0;
                    break;
                case 0 :
                    ServiceManager.socialService.track((String) args[0]);
                    success = true;
                    break;
                case 2 :
                    success = true;
                    result = ServiceManager.socialService.isEnabled((String) args[0]) ? 1 : 0;
                    break;
                case 9 :
                    ServiceManager.socialService.setFloat((String) args[0], ((Float) args[1]).floatValue());
                    success = true;
                    result = 1;
                    break;
                // IllegalArgumentException is not a SocialServiceException, so it leaves run
                // uncaught and the callback is never called.
                default :
                    throw new IllegalArgumentException("Unknown mRequest code: "
                            + requestCode
                            + " for social service.");
            }
        } catch (SocialServiceException e) {
            errorCode = 2;
        }
        if (callback != null) {
            // 1 on success, 2 on a service error, 0 otherwise
            callback.onResult(result, errorCode != 0 ? errorCode : (success ? 1 : 0));
        }
    }
}
