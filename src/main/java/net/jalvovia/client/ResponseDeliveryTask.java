/*
 * Delivers a finished response to its task's request when run, on whatever thread the Handler
 * posts it to.
 */
package net.jalvovia.client;

class ResponseDeliveryTask implements Runnable {
    final RequestManager.RequestTask task;
    final Response response;

    ResponseDeliveryTask(RequestManager.RequestTask task, Response response)
    {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        task.request.deliver(response);
    }
}
