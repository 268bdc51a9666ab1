/*
 * Spring service owning one heartbeat thread: initServer starts it, destroyServer stops it and
 * removes its Redis entry, and time and type expose its values.
 */
package gov.df.fap.service.heartbeat;

import org.springframework.stereotype.Service;

@Service
public class HeartBeatService {

    private HeartBeatThread heartBeatThread;
    {
        this.heartBeatThread = new HeartBeatThread();
    }

    public void initServer(){
        // Thread.start may only run once per instance.
        heartBeatThread.start();
    }

    public void destroyServer(){
        heartBeatThread.interrupt();
        heartBeatThread.removeService();
    }

    public long time(){
        return this.heartBeatThread.getTime();
    }
    public String type(){
        return this.heartBeatThread.getKeyType();
    }

}
