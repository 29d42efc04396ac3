/*
 * Serves dictionary lookups over TCP on the loopback address: the dispatcher thread accepts
 * connections and hands each socket to a pooled Worker thread, which reads one request per line
 * and answers through a shared AdvancedLookupDriver. Workers are reused: after a session a worker
 * returns itself to the pool and waits on its own monitor until the dispatcher gives it a new
 * socket and notifies it. shutdown closes the server socket to break the accept loop, and run then
 * marks the dispatcher down.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.Dictionary;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Populate this Dispatcher with a Dictionaries to enable 
 * listener attachment. The listener uses the AdvancedLookupDriver for
 * lookup operations.
 */
class AdvancedLookupTCPDispatcher extends Thread
{
    private ServerSocket localServerSocket = null;
    int iPort = -1;
    /**
     * Read timeout in milliseconds applied to each accepted socket; 0 means reads block without
     * limit.
     */
    public int soTimeout = 0;
    private Pool pool = null;
    private AdvancedLookupDriver driver = null;
    /**
     * Mode used for requests that contain no wildcard.
     */
    public int lookupMode = AdvancedLookupDriver.approximateMatchQuery;
    private boolean shuttingDown = false;
    private boolean down = true;

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
    }
    
    /**
     * @param dictionaries Used for dictionary matching.
     * @param rules Rules dictionary, may be null.
     * @param port Number of port on which to accept TCP session.
     * @param poolSize Number of pooled workers.
     */
    public AdvancedLookupTCPDispatcher(Dictionary[] dictionaries, Dictionary rules, int port, int poolSize)
    {
        init(dictionaries, rules, port, poolSize);
    }
    
    /**
     * @return the - AdvancedLookupDriver instance.
     */
    public AdvancedLookupDriver getDriver()
    {
        return driver;
    }
    
    private void init(Dictionary[] dictionaries, Dictionary rules, int serverSocketPort, int poolSize)
    {
        this.driver = new AdvancedLookupDriver(dictionaries);
        if (rules != null)
            this.driver.setRules(rules);
        
        this.iPort = serverSocketPort;
        pool = new Pool();
        pool.init(Worker.class, poolSize);
    }
    
    @Override
    public void run()
    {
        this.down = false;
        this.shuttingDown = false;
        try
        {
            localServerSocket = new ServerSocket(iPort, 50, InetAddress.getByName("127.0.0.1"));
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        while (true)
        {
            try
            {
                if (this.shuttingDown)
                    break;
                
                Socket sock = localServerSocket.accept();
                sock.setSoTimeout(soTimeout);
                
                handleConnection(sock);
            }
            catch (InterruptedIOException e){
                // ignore.
            }
            catch (IOException e){
                // When shutdown closes the server socket, accept throws; continuing returns to the
                // top of the loop, where the shuttingDown flag ends it.
                continue;
            }
            catch (Exception e){
                break;
            }
        }
        // If the loop ended through shutdown, this call returns at once because the flag is
        // already set; after any other exception it closes the socket.
        if (localServerSocket != null)
            shutdown();
        
        this.down = true;
        this.shuttingDown = false;
    } 
    
    private void handleConnection(Socket sock)
    {
        Worker worker = (Worker) pool.evoke();
        // The worker gets its socket and mode before it is woken or started, so process reads the
        // new session's values.
        worker.init(sock, this.driver, this.lookupMode);
        if (worker.isAlive())
        {
            // wake the waiting worker
            synchronized (worker)
            {
                // A live worker's run holds its monitor except while it is in wait, so this block
                // can only be entered once that worker is waiting, and the notify is not lost.
                worker.notify();
            }
        }
        else
        {
            // start a fresh worker
            worker.start();
        }
    }
    
    public synchronized void shutdown()
    {
        // Once the flag is set, repeated calls do nothing; closing the socket unblocks a pending
        // accept.
        if (this.shuttingDown)
            return;
        
        this.shuttingDown = true;
        if (localServerSocket != null)
        {
            try
            {
                localServerSocket.close();
            }
            catch (IOException e)
            {
                //just try...
            }
    		Thread.yield();
        }
    }
    
    static class Worker extends Thread implements Poolable
    {
        AdvancedLookupDriver driver = null;
        Socket socket = null;
        int nonFuzzyMode = AdvancedLookupDriver.fuzzyMatch;
        public int id = -1;
        public Pool pool = null;
        protected InputStream inS = null;
        protected OutputStream outS = null;
        
        public void init(Socket sock, AdvancedLookupDriver driver, int mode)
        {
            this.driver = driver;
            this.socket = sock;
            this.nonFuzzyMode = mode;
        }

        @Override
        public void reg4pool(int poolID, Pool pool)
        {
            this.id = poolID;
            this.pool = pool;
        }
        

        @Override
        public synchronized void run()
        {
            while (true) {
                process();
                // The worker returns itself to the pool while still holding its monitor, so a
                // dispatcher that takes this worker at once blocks until wait releases the
                // monitor.
                pool.reclaim(id);
    
                //allow more processing
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            } 
        }
        

        private void process()
        {
            try
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
            	BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        		inS = in;
        		outS = out;
           
            	String line = null;
    
            	// One request per line. At end of stream readLine returns null and the loop ends.
            	while (true)
            	{
                    line = reader.readLine();
                    if (line == null)
                        break;
                        
                    // Requests containing * or ? switch to fuzzy matching with up to 50 results,
                    // and others use the configured mode with up to 10; for example, co?e is fuzzy
                    // and core is not.
                    int mode = nonFuzzyMode;
                    int maxResults = 10;
                    if (line.indexOf("*")>=0 || line.indexOf("?")>=0)
                    {
                        mode = AdvancedLookupDriver.fuzzyMatch;
                        maxResults = 50;
                    }
                    String[] results = driver.match(line, mode, maxResults);
                    if ( results != null)
                    {
                        // The count is written as a single byte, then each result in UTF-8 plus a
                        // newline. A null result writes a count of 0.
                        out.writeByte(results.length);
                        for (int counter = 0; counter < results.length; counter++)
                            out.write((results[counter]+"\n").getBytes(StandardCharsets.UTF_8));
                    }
                    else
                        out.writeByte(0);
            	}
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    		finally
    		{
    			try
    			{
                    // Closing a socket's stream also closes the socket, and the fields are then
                    // cleared so the next session starts fresh.
                    inS.close();
                    outS.close();
    			}
    			catch (Exception e)
    			{
    				//ignore
    			}
    			finally
    			{
    		        inS = null;
    		        outS = null;
    		        socket = null;
    			}
            }
            
        } 
    }

    
}
