/*
 * Serializable holder for five int polling values (next, pollingCount, pollingState, timeout and
 * pollingMax), each read and written through a plain getter and setter pair. No method ties one
 * value to another, so keeping pollingCount within pollingMax, or deciding what a state number
 * means, is left to callers. All fields start at 0.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

public class PollInfo implements Serializable
{
    private int next;
    private int pollingCount;
    private int pollingState;
    private int timeout;
    
    // 轮询最大次数
    private int pollingMax;
    
    public int getNext()
    {
        return next;
    }
    
    public void setNext(int next)
    {
        this.next = next;
    }
    
    public int getPollingCount()
    {
        return pollingCount;
    }
    
    public void setPollingCount(int pollingCount)
    {
        this.pollingCount = pollingCount;
    }
    
    public int getPollingState()
    {
        return pollingState;
    }
    
    public void setPollingState(int pollingState)
    {
        this.pollingState = pollingState;
    }
    
    public int getTimeout()
    {
        return timeout;
    }
    
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }
    
    public int getPollingMax()
    {
        return pollingMax;
    }
    
    public void setPollingMax(int pollingMax)
    {
        this.pollingMax = pollingMax;
    }
    
}
