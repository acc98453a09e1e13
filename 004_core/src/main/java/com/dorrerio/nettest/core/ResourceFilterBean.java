/*
 * Holds the values of many query-string parameters as plain fields, each bound to one parameter
 * name by @QueryParam, so a JAX-RS runtime that injects an instance fills the fields straight from
 * the request and other code reads them back through the getters. Injection writes the annotated
 * fields directly and does not call the setters; the setters only matter to code that builds or
 * changes an instance by hand. A String field stays null when its parameter is absent, while int,
 * long and boolean fields keep 0 or false, so an absent number cannot be told apart from an
 * explicit zero. No field is checked against another or against any range.
 */
package com.dorrerio.nettest.core;

import javax.ws.rs.QueryParam;

/**
 * Has only the implicit no-argument constructor, which a runtime that creates the bean by
 * reflection before injecting its fields relies on; adding a constructor with arguments and no
 * no-argument one would stop that.
 */
public class ResourceFilterBean {

    /**
     * startTime and endTime are kept as raw text with no parsing here, so any string, well-formed
     * or not, reaches the code that calls their getters.
     */
    @QueryParam("startTime")
    private String startTime;

    @QueryParam("endTime")
    private String endTime;

    /**
     * last is a String, not a number, so a value such as last=10 arrives as the text "10" and is
     * converted, if at all, by the caller.
     */
    @QueryParam("last")
    private String last;

    /**
     * filterCriteria is passed through unchanged; splitting or interpreting it is left to whatever
     * reads getFilterCriteria.
     */
    @QueryParam("filterCriteria")
    private String filterCriteria;

    @QueryParam("testCaseId")
    private String  testCaseId;

    /**
     * testIdx is an int, so a present value that cannot be parsed as an integer, such as
     * testIdx=abc, fails conversion and JAX-RS answers 404 before any resource method runs, while
     * an absent testIdx simply leaves 0.
     */
    @QueryParam("testIdx")
    private int testIdx;

    @QueryParam("scriptURL")
    private String  scriptURL;

    @QueryParam("tagName")
    private String  tagName;

    /**
     * description and discription further down are bound to two different query names, so a
     * request sending only description=x leaves discription null.
     */
    @QueryParam("description")
    private String  description;

    @QueryParam("entries")
    private String  entries;

    @QueryParam("name")
    private String  name;

    @QueryParam("type")
    private String  type;

    @QueryParam("url")
    private String  url;
    
    /**
     * testlinkApi, devKey, userName and password are stored as plain strings and returned
     * unchanged by their getters; this class neither checks nor transforms them.
     */
    @QueryParam("testlinkApi")
    private String  testlinkApi;

    @QueryParam("devKey")
    private String  devKey;

    /**
     * Query names are matched case-sensitively, so userName here and username further down read
     * two separate parameters; userName=a fills only this field.
     */
    @QueryParam("userName")
    private String  userName;

    @QueryParam("password")
    private String  password;

    @QueryParam("clientId")
    private String  clientId;
    
    /**
     * tcid (int) and tcId (String) also differ only in case and so read two separate parameters;
     * tcid=7 sets this field to 7 and leaves tcId null.
     */
    @QueryParam("tcid")
    private int tcid;
    
    @QueryParam("tcId")
    private String tcId;

    /**
     * For a boolean, only the text true in any letter case gives true; includeDuplicate=yes or
     * includeDuplicate=1 gives false, just as an absent parameter does.
     */
    @QueryParam("includeDuplicate")
    private boolean includeDuplicate;
	
	/**
	 * If a parameter repeats, as in id=1&id=2, a non-collection field such as this one takes the
	 * first value, here 1.
	 */
	@QueryParam("id")
	private int id;
	
	@QueryParam("sequence")
	private String sequence;
	
	@QueryParam("priority")
	private int priority;
	
	@QueryParam("ip")
	private String ip;
	
	/**
	 * port, tomcatPort and cavmon_port are bare ints with no range check, so port=70000 is stored
	 * as 70000.
	 */
	@QueryParam("port")
	private int port;
	
        @QueryParam("netstormtr")
        private int netstormtr;

	@QueryParam("totaltestcase")
	private int totaltestcase;
	
	/**
	 * remoteAddress and localAddress come from query parameters, not from the network connection,
	 * so they hold whatever text the client sends.
	 */
	@QueryParam("remoteAddress")
	private String remoteAddress;
	
	/**
	 * limit and offset both default to 0 when absent and are not bounded here, so a negative
	 * offset such as offset=-5 is kept as -5.
	 */
	@QueryParam("limit")
	private int limit;
	
	@QueryParam("offset")
	private int offset;
	
	@QueryParam("followseq")
	private int followseq;

        @QueryParam("usergivenname")
	private String usergivenname;

        @QueryParam("flag")
	private int flag;
        
        @QueryParam("sid")
	private String sid;
        
        @QueryParam("localAddress")
	private String localAddress;
        
        @QueryParam("protocol")
	private String protocol;
          @QueryParam("tomcatPort")
	private int tomcatPort;
          @QueryParam("tpid")
            private String tpid;
            
            /**
             * testplanid (int) and testPlanID further down (String) are two different query names,
             * so each must be sent under its exact spelling.
             */
            @QueryParam("testplanid")
            private int testplanid;
            
            @QueryParam("testrunname")
            private String testrunname;
            
            /**
             * Bound to the query name filenamexlsx although the field and its accessors say
             * folderName; renaming the field keeps this binding, but editing the annotation string
             * changes the parameter name clients must send.
             */
            @QueryParam("filenamexlsx")
            private String folderName;
            
            @QueryParam("profileid")
            private int profileid;
            
            /**
             * release is text while build and testrun are ints, so build=abc fails conversion with
             * 404, whereas any text is accepted for release.
             */
            @QueryParam("release")
            private String release;
            
            @QueryParam("build")
            private int build;
            
            @QueryParam("testrun")
            private int testrun;
          /**
           * Bound to the capitalised name TaskId; a request sending taskId=5 leaves this field 0.
           */
          @QueryParam("TaskId")
            private int TaskId;
          @QueryParam("testplandetail")
            private String testplandetail;
           /**
            * pstype, valuetype, mode and bucket are ints whose values are given no meaning here;
            * callers decide what each number selects.
            */
           @QueryParam("pstype")
          private int pstype;
           @QueryParam("selector")
          private String selector;
           @QueryParam("valuetype")
          private int valuetype;
           @QueryParam("value")
          private String value;
           @QueryParam("mode")
          private int mode;
           @QueryParam("bucket")
          private int bucket;
           @QueryParam("pagename")
          private String pagename;
           /**
            * maxExecution is a long, so values beyond the int range, such as 5000000000, still
            * bind without a conversion error.
            */
           @QueryParam("maxExecution")
          private long maxExecution ;
           @QueryParam("stateType")
          private int stateType;
           @QueryParam("patternId")
          private int patternId;
           @QueryParam("active")
         private boolean active;
           @QueryParam("weight")
         private int weight;
           @QueryParam("cavmon_port")
         private int cavmon_port;
           /**
            * The query names mailsubject, mailbody and mailto are lower case while the fields are
            * MailSubject, MailBody and MailTo; the annotation strings, not the field names, decide
            * what clients send.
            */
           @QueryParam("mailsubject")
          private String MailSubject;
           @QueryParam("mailbody")
          private String MailBody;
           @QueryParam("mailto")
          private String MailTo;
           @QueryParam("oldcss")
          private String oldcss;
           @QueryParam("newcss")
          private String newcss;
           @QueryParam("profilename")
          private String profilename;
           @QueryParam("supertr")
          private int supertr;
          @QueryParam("controllername")
          private String controllerName;
          @QueryParam("pendingtestmode")
          private String pendingtestmode;
         /**
          * TestScriptPath, Path and SubProjectList use capitalised query names, which clients must
          * match exactly.
          */
         @QueryParam("TestScriptPath")
          private String  TestScriptPath;
         @QueryParam("Path")
         private String Path;
         @QueryParam("git")
         private String git;
         @QueryParam("projectId")
          private String projectId;
         @QueryParam("testSuiteId")
         private String testSuiteId;
        @QueryParam("SubProjectList")
        private String SubProjectList;
        
        @QueryParam("source")
        private String source;
        
        @QueryParam("target")
        private String target;
        @QueryParam("productkey")
        private String productkey;
        
        @QueryParam("cck")
        private String cck;
        @QueryParam("destination")
        private String destination;
        
         /**
          * repoUrl and remoteurl further down are separate parameters, read through getRepoUrl and
          * getRemoteUrl respectively.
          */
         @QueryParam("repoUrl")
        private String repoUrl;
         @QueryParam("username")
    	private String username;
         /**
          * sshKeyPath holds only the path text; no file is opened or checked by this class.
          */
         @QueryParam("sshKeyPath")
    	private String sshKeyPath;
         @QueryParam("gitConfigId")
 		private String gitConfigId;
         @QueryParam("branch")
 		private String branch;
         @QueryParam("projectbase")
     	private String projectbase;
         
          @QueryParam("repoId")
    	private String repoId;
          @QueryParam("rulesData")
    	private String rulesData;
          @QueryParam("projectname")
    	private String projectName;
          @QueryParam("remoteurl")
    	private String remoteUrl;
          @QueryParam("testPlanID")
          private String testPlanId;
          @QueryParam("buildAndRealease")
          private String buildAndRealease;
          @QueryParam("discription")
          private String discription;
          @QueryParam("testPlanName")
          private String testPlanName;
          /**
           * cluster defaults to false when absent, and is read through getCluster rather than an
           * is-prefixed getter.
           */
          @QueryParam("cluster")
          private boolean cluster;
          @QueryParam("scriptname")
          private String ScriptName;
          @QueryParam("scripttype")
          private String ScriptType ;
         
          @QueryParam("ticid")
          private String ticid;
           
          @QueryParam("tid")
          private String tid;
           
          @QueryParam("startpageinstance")
          private String startpageinstance;
           
          @QueryParam("endpageinstance")
          private String endpageinstance;
           
          @QueryParam("nvhost")
          private String  nvhost;
           
          /**
           * Filled from the query parameter named data, not from the request body, and read
           * through getRequstData and setRequstData.
           */
          @QueryParam("data")
           private String reqbody;
    
          
    /**
     * @return the reqbody
     */
    public String getRequstData() {
        // Returns null when the request carried no data parameter.
        return reqbody;
    }

    public void setRequstData(String reqbody) {
        this.reqbody = reqbody;
    }
    
          /**
     * @return the ScriptName
     */
    public String getScriptName() {
        return ScriptName;
    }

    /**
     * @param ScriptName the ScriptName to set
     */
    public void setScriptName(String ScriptName) {
        this.ScriptName = ScriptName;
    }
    
           /**
     * @return the ScriptType
     */
    public String getScriptType() {
        return ScriptType;
    }

    /**
     * @param ScriptType the ScriptType to set
     */
    public void setScriptType(String ScriptType) {
        this.ScriptType = ScriptType;
    }
    /**
     * @return the ticid
     */
    public String getticid() {
        return ticid;
    }

    /**
     * @param ticid the ticid to set
     */
    public void setticid(String ticid) {
        this.ticid = ticid;
    }
 
    
    /**
     * @return the tid
     */
    public String gettid() {
        return tid;
    }

    /**
     * @param tid the tid to set
     */
    public void settid(String tid) {
        this.tid = tid;
    }
    /**
     * @return the startpageinstance
     */
    public String getstartpageinstance() {
        return startpageinstance;
    }

    /**
     * @param startpageinstance the startpageinstance to set
     */
    public void setstartpageinstance(String startpageinstance) {
        this.startpageinstance = startpageinstance;
    }
    /**
     * @return the endpageinstance
     */
    public String getendpageinstance() {
        return endpageinstance;
    }

    /**
     * @param endpageinstance the endpageinstance to set
     */
    public void setendpageinstance(String endpageinstance) {
        this.endpageinstance = endpageinstance;
    }
    /**
     * @return the nvhost
     */
    public String getnvhost() {
        return nvhost;
    }

    /**
     * @param nvhost the nvhost to set
     */
    public void setnvhost(String nvhost) {
        this.nvhost = nvhost;
    }
    /**
     * @return the branch
     */
    public String getBranch() {
        return branch;
    }

    /**
     * @param branch the branch to set
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }
    
        /**
     * @return the cluster
     */
    public boolean getCluster() {
        // Callers must use this exact name; the other boolean getters in this class use the is
        // prefix.
        return cluster;
    }
    
    /**
     * @param cluster the cluster to set
     */
    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }
    
            /**
     * @param testPlanName the testPlanName to set
     */
    public void setTestPlanName(String testPlanName) {
        this.testPlanName = testPlanName;
    }
    public String getTestPlanName() {
        return testPlanName;
    }

    public void setProjectId(String projectId){
    this.projectId= projectId;
    }
    public String getProjectId(){
    return projectId;
    }
    
      public void setTestPlanId(String testPlanId){
    this.testPlanId= testPlanId;
    }
     /**
      * Reads the String testPlanId written by setTestPlanId, not the int testplanid returned by
      * gettestplanid.
      */
     public String getTestPlanid(){
    return testPlanId;
    }
     public void setTestSuiteId(String testSuiteId){
    this.testSuiteId= testSuiteId;
    }
     /**
      * Pairs with setTestSuiteId despite the different casing; both use the testSuiteId field.
      */
     public String getTestsuiteId(){
    return testSuiteId;
    }
     
     /**
      * The lower-case b in setbuildAndRealease differs from getBuildAndRealease, so code that
      * matches accessor pairs by name will not link the two.
      */
     public void setbuildAndRealease(String buildAndRealease){
    this.buildAndRealease= buildAndRealease;
    }
     public String getBuildAndRealease(){
    return buildAndRealease;
    }
       
     public void setDiscription(String discription){
    this.discription= discription;
    }
     public String getDiscription(){
    return discription;
    }

    public void setDevKey(String devKey){
        this.devKey= devKey;
    }
    public String getDevKey(){
        return devKey;
    }
       public String getProjectbase() {
		return projectbase;
	}

	public void setProjectbase(String projectbase) {
		this.projectbase = projectbase;
	}
	
       public String getRepoUrl() {
		return repoUrl;
	}

	public void setRepoUrl(String repoUrl) {
		this.repoUrl = repoUrl;
	}
	
	 public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getSshKeyPath() {
		return sshKeyPath;
	}

	public void setSshKeyPath(String sshKeyPath) {
		this.sshKeyPath = sshKeyPath;
	}
	
       public String getSubProjectList(){
	 return SubProjectList;	
       }
    
   /**
    * Writes the same SubProjectList field as setSubProjectList further down, so either method sets
    * the value that getSubProjectList returns.
    */
   public void SubProjectList(String SubProjectList){
       this.SubProjectList= SubProjectList;
   }
   
     public  String   getTestScriptPath(){
       return TestScriptPath;
       
   }
    public void setTestScriptPath(String TestScriptPath){
        this.TestScriptPath=TestScriptPath;
    }
    
     public  String   getPath(){
     return Path; 
  }
     
  public String setPath(String Path){
      return Path;
  }
     
      public  String   getgit(){
     return git; 
  }
     
  public String setgit(){
      return git;
  }
  public String getPendingtestmode(){
      return pendingtestmode;
  }
  public void setPendingtestmode(String pendingtestmode){
      this.pendingtestmode=pendingtestmode;
  }

 
	public String getFilterCriteria() {
		return filterCriteria;
	}
	public void setFilterCriteria(String filterCriteria) {
		this.filterCriteria = filterCriteria;
	}
	/**
	 * @return the taskId
	 */
	public int getTaskId() {
		// Returns 0 when the TaskId parameter was absent.
		return TaskId;
	}
	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(int taskId) {
		// The parameter taskId differs from the field TaskId only in case, so the bare assignment
		// already targets the field without this; for example, setTaskId(9) makes getTaskId()
		// return 9.
		TaskId = taskId;
	}
	public String getTestCaseId() {
		return testCaseId;
	}
	public void setTestCaseId(String testCaseId) {
		this.testCaseId = testCaseId;
	}
	public int getTestIdx() {
		return testIdx;
	}
	public void setTestIdx(int testIdx) {
		this.testIdx = testIdx;
	}
	
	public String getScriptURL() {
		return scriptURL;
	}
	public void setScriptURL(String scriptURL) {
		this.scriptURL = scriptURL;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEntries() {
		return entries;
	}
	public void setEntries(String entries) {
		this.entries = entries;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	
	 public void setTestlinkApi(String testlinkApi){
	     this.testlinkApi=testlinkApi;
	 }
	public String getTestlinkApi(){
	    return testlinkApi;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	public String getUserName() {
	    return userName;
	}
	public void setUserName(String userName) {
	    this.userName = userName;
	}
	
	public String getPassword() {
	    return password;
	}
	public void setPassword(String password) {
	    this.password = password;
	}
	
	/**
	 * Follows the is prefix for a boolean, the same as isActive.
	 */
	public boolean isIncludeDuplicate() {
		return includeDuplicate;
	}

	public void setIncludeDuplicate(boolean includeDuplicate) {
		this.includeDuplicate = includeDuplicate;
	}
	
	public String getClientId() {
	    return clientId;
	}
	public void setClientId(String clientId) {
	    this.clientId = clientId;
	}
	 public int getTcid() {
	        return tcid;
	    }
	    public void setTcid(int tcid) {
	        this.tcid = tcid;
	    }
	    public int getId() {
	        return id;
	    }
	    public void setId(int id) {
	        this.id = id;
	    }
	    public String getSequence() {
	        return sequence;
	    }
	    public void setSequence(String sequence) {
	        this.sequence = sequence;
	    }
	    public int getPriority() {
	        return priority;
	    }
	    public void setPriority(int priority) {
	        this.priority = priority;
	    }
	    public String getIp() {
	        return ip;
	    }
	    public void setIp(String ip) {
	        this.ip = ip;
	    }
	    public int getPort() {
	        return port;
	    }
	    public void setPort(int port) {
	        this.port = port;
	    }
	      public int getNetstormtr() {
	        return netstormtr;
	    }
	    public void setNetstormtr(int netstormtr) {
	        this.netstormtr = netstormtr;
	    }
	    public int getTotaltestcase() {
	        return totaltestcase;
	    }
	    public void setTotaltestcase(int totaltestcase) {
	        this.totaltestcase = totaltestcase;
	    }
	    public String getRemoteAddress() {
	        return remoteAddress;
	    }
	    public void setRemoteAddress(String remoteAddress) {
	        this.remoteAddress = remoteAddress;
	    }
	    public int getLimit() {
	        return limit;
	    }
	    public void setLimit(int limit) {
	        this.limit = limit;
	    }
	    public int getOffset() {
	        return offset;
	    }
	    public void setOffset(int offset) {
	        this.offset = offset;
	    }
	    /**
	     * Returns the raw startTime text or null; no time zone or format is applied.
	     */
	    public String getStartTime() {
	        return startTime;
	    }
	    public void setStartTime(String startTime) {
	        this.startTime = startTime;
	    }
	    public String getEndTime() {
	        return endTime;
	    }
	    public void setEndTime(String endTime) {
	        this.endTime = endTime;
	    }
	    public String getLast() {
	        return last;
	    }
	    public void setLast(String last) {
	        this.last = last;
	    }

	    public int getFollowseq() {
	        return followseq;
	    }
	    public void setFollowseq(int followseq) {
	        this.followseq = followseq;
	    }

	    public String getUsergivenname() {
	        return usergivenname;
	    }
	    public void setUsergivenname(String usergivenname) {
	        this.usergivenname = usergivenname;
	    }

	    public int getFlag() {
	        return flag;
	    }
	    public void setFlag(int flag) {
	        this.flag = flag;
	    }
            public String getSid(){
                return sid;
            }
            public void setSid(String sid){
                this.sid=sid;
            }
	    public String getLocalAddress() {
		return localAddress;
	    }
	    public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	    }
	    public String getProtocol() {
		return protocol;
	    } 
	    public void setProtocol(String protocol) {
		this.protocol = protocol;
	    }
	    public int getTomcatPort() {
		return tomcatPort;
	    }
	    public void setTomcatPort(int tomcatPort) {
		this.tomcatPort = tomcatPort;
	    }
            public String getTpid() {
		return tpid;
	    }
	    public void setTpid(String tpid) {
		this.tpid = tpid;
	    }
             /**
              * Returns the int from testplanid, defaulting to 0, and is unrelated to the String
              * returned by getTestPlanid.
              */
             public int gettestplanid() {
		return testplanid;
	    }
	    public void settestplanid(int testplanid) {
		this.testplanid = testplanid;
	    }
           public String getTestrunname(){
          return testrunname;
        }
         public void setTestrunname(String testrunname){
        this.testrunname=testrunname;
           }
          public int getProfileid() {
              return profileid;
          }

          public void setProfileid(int profileid) {
               this.profileid = profileid;
          }
        public String getRelease() {
         return release;
          }

         public void setRelease(String release) {
          this.release= release;
         }
        public int getBuild() {
         return build;
          }

         public void setBuild(int build) {
          this.build= build;
         }
           public int getTestrun() {
         return testrun;
          }

         public void setTestrun(int testrun) {
          this.testrun= testrun;
         }
           /**
            * Returns the value sent as filenamexlsx.
            */
           public String getFolderName(){
               return folderName;
           }
            public void setFolderName(String folderName){
                this.folderName=folderName;
            }
            public String getTcId() {
		return tcId;
	    }
            public void setTcId(String tcId) {
		this.tcId = tcId;
	    }
         public String getTestplandetail() {
		return testplandetail;
	    }
	    public void setTestplandetail(String testplandetail) {
		this.testplandetail = testplandetail;
	    }
        public int getPstype() {
            return pstype;
        }
        /**
         * The int parameter named type hides the String field type inside this method, so
         * this.pstype = type stores the int argument; setPstype(3) makes getPstype() return 3 and
         * leaves the String type untouched.
         */
        public void setPstype(int type){
            this.pstype=type;
        }
            public String getSelector() {
		return selector;
        }
        public void setSelector(String selector) {
		this.selector = selector;
	    }
          public int getValuetype() {
            return valuetype;
        }
        /**
         * As in setPstype, the int parameter type hides the String field, so setValuetype(2)
         * stores 2 in valuetype and nothing else changes.
         */
        public void setValuetype(int type){
            this.valuetype=type;
        }
          public String getValue() {
		return value;
        }
        /**
         * Stores val as given, including null.
         */
        public void setValue(String val) {
		this.value = val;
	    }
         public int getMode() {
            return mode;
        }
        public void setMode(int mode){
            this.mode=mode;
        }
         public int getBucket() {
            return bucket;
        }
        public void setBucket(int bucket){
            this.bucket=bucket;
        }
        public String getPagename(){
            return pagename;
        }
        public void setPagename(String pagename){
            this.pagename=pagename;
        }
        /**
         * Returns 0 when maxExecution was absent.
         */
        public long getMaxExecution(){
           return maxExecution; 
        }
        public void setMaxExecution(long maxExecution){
            this.maxExecution=maxExecution;
        }
        public int getStateType(){
           return stateType; 
        }
        public void setStateType(int stateType){
            this.stateType=stateType;
        }
        public int getPatternId(){
            return patternId;
        }
        public void setPatternId(int patternId){
            this.patternId=patternId;
        }
         public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
         public int getWeight(){
             return weight;
         }
         /**
          * Stores the argument unchanged; a negative weight is not rejected.
          */
         public void setWeight(int wigth){
             this.weight=wigth;
         }
        public int getCavmon_port(){
            return cavmon_port;
        }
        public  void  setCavmon_port(int cavmon_port){
            this.cavmon_port=cavmon_port;
        }
        public String getMailSubject(){
            return MailSubject;
        }
        public void setMailSubject(String test){
            this.MailSubject=test;
        }
        
        public String getMailBody(){
            return MailBody;
        }
        public void setMailBody(String test){
            this.MailBody=test;
        }
        public String getMailTo(){
            return MailTo;
        }
        public void setMailTo(String test){
            this.MailTo=test;
        }
        
        public String getOldcss(){
           return oldcss;
        } 
        public void setOldcss(String oldcss){
            this.oldcss=oldcss;
        }
        public String getNewcss(){
            return newcss;
        }
        public void setNewcss(String newcss){
            this.newcss=newcss;
        }
         public String getProfilename(){
            return profilename;
        }
         public void setProfilename(String profilename){
             this.profilename=profilename;
         }
        public int getSupertr(){
            return supertr;
        }
         public void setSupertr(int supertr){
             this.supertr=supertr;
         }
      public String getControllerName() {
		return controllerName;
	 }

	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}
  public String getSource(){
      return source;
  }
  public void setSource(String source){
      this.source=source;
  }
  public String getTarget(){
      return target;
  }
  public void setTarget(String target){
      this.target= target;
  }

  /**
   * Shares its field with the SubProjectList(String) method above; whichever is called last
   * decides the value.
   */
  public void setSubProjectList(String SubProjectList){
      this.SubProjectList=SubProjectList;
  }
  public String getProductkey(){
      return productkey;
  }
  public void setProductkey(String productkey){
      this.productkey=productkey;
  }
  public String getCck(){
      return cck;
  }
  public void setCck(String cck){
      this.cck=cck;
  }
  public String getDestination() {
      return destination;
  }
  /**
   * The capitalised parameter Destination does not hide the field destination, because names
   * differ in case, so this.destination is used only for clarity.
   */
  public void  setDestination(String Destination){
      this.destination=Destination;
  }

  public String getGitConfigId() {
    return gitConfigId;
  }

  public void setGitConfigId(String gitConfigId) {
    this.gitConfigId = gitConfigId;
  }

  public String getRepoId() {
    return repoId;
  }

  public void setRepoId(String repoId) {
    this.repoId = repoId;
  }

  /**
   * Returns rulesData as raw text with no parsing here, so any structure inside it is read by the
   * caller.
   */
  public String getRulesData() {
    return rulesData;
  }

  public void setRulesData(String rulesData) {
    this.rulesData = rulesData;
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  /**
   * Returns the value sent as remoteurl, which is independent of the repoUrl parameter.
   */
  public String getRemoteUrl() {
    return remoteUrl;
  }

  public void setRemoteUrl(String remoteUrl) {
    this.remoteUrl = remoteUrl;
  }
}
