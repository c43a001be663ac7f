/*
 * Runnable that hands a stored response to its handler's dispatch, so delivery can be posted to an
 * Android Handler.
 */
package net.jalvovia.client;

class DeliverTask implements Runnable {
    final ResponseHandler handler;
    final Response response;

    DeliverTask(final ResponseHandler handler, final Response response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        handler.dispatch(response);
    }
}
