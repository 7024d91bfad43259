/*
 * Fixed-capacity FIFO Buffer backed by an ArrayBlockingQueue; no operation blocks, so an offer
 * made when the buffer is full is refused rather than waited on.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.models.data.APISample;

import java.util.concurrent.ArrayBlockingQueue;

public class SimpleBuffer implements Buffer {

    private final ArrayBlockingQueue<APISample> arrayBlockingQueue;

    int size;

    /**
     * ArrayBlockingQueue rejects a size below 1 with IllegalArgumentException.
     */
    public SimpleBuffer(int size) {
        this.size = size;
        arrayBlockingQueue = new ArrayBlockingQueue<>(size);
    }

    @Override
    public boolean offer(APISample apiSample) {
        return arrayBlockingQueue.offer(apiSample);
    }

    @Override
    public boolean canOffer() {
        // remainingCapacity is only a snapshot; another thread may fill the queue before the next
        // offer, so offer's return value is what decides.
        return this.size > 0 && arrayBlockingQueue.remainingCapacity() > 0;
    }

    @Override
    public APISample poll() {
        return arrayBlockingQueue.poll();
    }

    @Override
    public boolean clear() {
        arrayBlockingQueue.clear();
        return true;
    }

    @Override
    public int getContentCount() {
        return arrayBlockingQueue.size();
    }
}
