/*
 * Builds a JSON tree of the folders in one commit of a git repository, limited to a range of
 * depths. It is set up either from a remote url, branch and credentials, in which case initialize
 * fetches the branch into a local repository under repos/ and resolves the commit, or from an open
 * repository and commit id. getDirectoryStructure runs initialize, walks the commit's tree into
 * FolderNode objects, merges the top-level nodes into cachedTree, and returns this walk's nodes as
 * JSON through Jackson. close releases the repository.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.errors.TransportException;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;

public class NTRemoteRepoDirectoryFetcher
{
  private String remoteUrl;
  private String branch;
  private String username;
  private String password;
  private Repository repository;
  private ObjectId commitId;

  /**
   * Keyed by folder path and kept across calls. Only mergeTree reads or writes it; the returned
   * JSON comes from the current walk, not from this map.
   */
  private Map<String, FolderNode> cachedTree = new HashMap<>();
  
  /**
   * Jackson serializes a node through its getters, so label, data, name, path and children appear
   * in the JSON. name and path are filled in by listDirectoriesLazy after construction.
   */
  public class FolderNode {
    private String label;
    private String data;
    private String name;
    private String path;
    private List<FolderNode> children = new ArrayList<>();
    
    public FolderNode(String label, String data) {
      this.label = label;
      this.data = data;
      this.name = name;
      this.path = path;
      this.children = new ArrayList<>();
      
    }

    public String getName() {
      return name;
    }

    public String getPath() {
      return path;
    }
    public String getLabel() {
      return label;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public String getData() {
      return data;
    }

    public void setData(String data) {
      this.data = data;
    }

    public List<FolderNode> getChildren() {
      return children;
    }

    public void setChildren(List<FolderNode> children) {
      this.children = children;
    }

    /**
     * Recreates the list if setChildren was given null.
     */
    public void addChild(FolderNode child) {
      if (this.children == null) {
        this.children = new ArrayList<>();
      }
      this.children.add(child);
    }

    // Recursively merge children at deeper levels
    public void mergeChildren(List<FolderNode> newChildren) {
      // Children are matched by name. A match merges the new child's children into the existing
      // one recursively; a child with no match is appended. For example, existing [a{x}] merged
      // with [a{y}, b] gives [a{x, y}, b].
      if (newChildren == null || newChildren.isEmpty()) {
        if (Log.getDebugLevel() > 3) {
          Log.debugLog(this.getClass().getName(), "mergeChildren", "", "", "newChildren list is null or empty.");
        }
        return;
      }

      if (this.children == null) {
        if (Log.getDebugLevel() > 3) {
          Log.debugLog(this.getClass().getName(), "mergeChildren", "", "", "this.children is null, initializing with newChildren.");
        }
        // The list is copied, but the node objects in it are shared with the caller's list.
        this.children = new ArrayList<>(newChildren);
      } else {
        for (FolderNode newChild : newChildren) {
          boolean exists = false;
          if (Log.getDebugLevel() > 3) {
            Log.debugLog(this.getClass().getName(), "mergeChildren", "", "", "Checking newChild: " + (newChild != null ? newChild.getName() : "null"));
          }

          for (FolderNode existingChild : this.children) {
            if (Log.getDebugLevel() > 3) {
              Log.debugLog(this.getClass().getName(), "mergeChildren", "", "", "Comparing with existingChild: " + (existingChild != null ? existingChild.getName() : "null"));
            }

            // A new child with a null name never matches anything, so it is always appended.
            if (existingChild.getName() == null || newChild.getName() == null) {
              continue;
            }

            if (existingChild.getName().equals(newChild.getName())) {
              exists = true;
              if (newChild.getChildren() != null) {
                if (Log.getDebugLevel() > 3) {
                  Log.debugLog(this.getClass().getName(), "mergeChildren", "", "", "Merging children of existingChild: " + existingChild.getName());
                }
                existingChild.mergeChildren(newChild.getChildren());
              }
              break;
            }
          }

          if (!exists) {
            if (Log.getDebugLevel() > 3) {
              Log.debugLog(this.getClass().getName(), "mergeChildren", "", "", "Adding newChild to children: " + newChild.getName());
            }
            this.children.add(newChild);
          }
        }
      }
    }
  }

  public NTRemoteRepoDirectoryFetcher(String remoteUrl, String branch, String username, String password) {
    this.remoteUrl = remoteUrl;
    this.branch = branch;
    this.username = username;
    this.password = password;
  }
  /**
   * With a repository and commit supplied, initialize returns at once and no fetch takes place.
   */
  public NTRemoteRepoDirectoryFetcher(Repository repository, ObjectId commitId) {
    this.repository = repository;
    this.commitId = commitId;
  }

  public void initialize() throws Exception {
    if (repository != null && remoteUrl == null) return; // Existing repository and commit were supplied
    // Extract the repository name from the URL
    String repoName = remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1).replace(".git", "");
    File repoDir = new File("repos/" + repoName);

    // Create or open the local repository
    if (!repoDir.exists()) {
      repoDir.mkdirs();
      // A new folder gets an empty repository with its .git directory inside. Later runs reopen
      // that same git directory.
      repository = FileRepositoryBuilder.create(new File(repoDir, ".git"));
      repository.create();
    } else {
      repository = new FileRepositoryBuilder().setGitDir(new File(repoDir, ".git")).build();
    }

    fetchFromRemote(); // Fetch the latest changes
  }

  // Fetch changes from the remote repository
  private void fetchFromRemote() throws Exception {
    // commitId is resolved only once per instance. Later initialize calls skip the fetch and keep
    // walking the first commit resolved.
    if(commitId == null)
    {
      fetchFromRemote(repository, remoteUrl, branch, username, password);
      commitId = repository.resolve("refs/remotes/origin/" + branch); // Update commit ID
    }
  }

  private void fetchFromRemote(Repository repository, String remoteUrl, String branch, String username, String password) throws Exception {

    try (Transport transport = Transport.open(repository, new URIish(remoteUrl))) {
      transport.setCredentialsProvider(new UsernamePasswordCredentialsProvider(username, password));

      // Copies the remote branch to a remote-tracking ref; for branch main this is
      // refs/heads/main:refs/remotes/origin/main, which the resolve above then reads.
      RefSpec refSpec = new RefSpec("refs/heads/" + branch + ":refs/remotes/origin/" + branch);
      FetchResult fetchResult = transport.fetch(NullProgressMonitor.INSTANCE, Collections.singletonList(refSpec));

      // Prints every ref the remote advertised, not only the branch that was fetched.
      for (Ref advertisedRef : fetchResult.getAdvertisedRefs()) {
        System.out.println("Fetched: " + advertisedRef.getName() + " -> " + advertisedRef.getObjectId().getName());
      }
    }catch (TransportException e) {
      Log.debugLog("NTGitRepoManagement", "fetchFromRemote", "", "", "TransportException: " + e.getMessage());
      // A transport failure, such as a rejected login or an unreachable host, reaches the caller
      // as a plain Exception with the original as its cause.
      throw new Exception("Failed to fetch from remote repository", e);  // Wrap the transport failure in a general exception
    } catch (Exception e) {
      Log.debugLog("NTGitRepoManagement", "fetchFromRemote", "", "", "General Exception: " + e.getMessage());
      throw e;  // Rethrow other exceptions to be handled where needed
    }

  }

  /**
   * gdepth is the first level and depth the last, with -1 meaning no limit. A top-level folder has
   * depth 1. It returns "{}" when no folder is found and a JSON array otherwise.
   */
  public String getDirectoryStructure(int gdepth, int depth) throws Exception {
    Log.debugLog(this.getClass().getName(), "getDirectoryStructure", "", "", "Fetching directories from depth " + gdepth + " to " + depth);

    initialize();
    List<FolderNode> fnList = listDirectoriesLazy(repository, commitId, gdepth, depth);

    if (fnList != null && fnList.size() > 0) {
      mergeTree(fnList, gdepth, depth);
      return convertFolderNodesToJson(fnList);
    } else {
      if (Log.getDebugLevel() > 3) {
        Log.debugLog(this.getClass().getName(), "getDirectoryStructure", "", "", "No directories found.");
      }
    }
    return "{}";
  }

  private List<FolderNode> listDirectoriesLazy(Repository repository, ObjectId commitId, int gdepth, int depth) throws Exception {

    FolderNode root = new FolderNode("root", "Root Folder");
    Map<String, FolderNode> folderMap = new HashMap<>();
    folderMap.put("", root); // Map root path

    try (RevWalk revWalk = new RevWalk(repository)) {
      RevTree tree = revWalk.parseCommit(commitId).getTree();

      try (TreeWalk treeWalk = new TreeWalk(repository)) {
        treeWalk.addTree(tree);
        treeWalk.setRecursive(false); // Process top-level trees only initially

        while (treeWalk.next()) {
          String path = treeWalk.getPathString();
          // The segment count gives the depth: "a/b/c" is 3.
          int currentDepth = path.split("/").length; // Calculate current depth

          // Only process entries within the requested depth range
          if ((currentDepth >= gdepth && currentDepth <= depth) || depth == -1) {
            // Process the directory (if it is a subtree)
            if (treeWalk.isSubtree()) {
              String directoryName = path.contains("/") ? path.substring(path.lastIndexOf('/') + 1) : path;

              // Add directory node to the structure
              FolderNode currentFolder = new FolderNode(directoryName, directoryName + " Folder");
              currentFolder.name = directoryName;
              currentFolder.path = path;
              // The parent is looked up by path. Top-level folders, and the folders of the start
              // level, whose parents are outside the range, hang off root.
              FolderNode parentFolder = folderMap.getOrDefault(path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "", root);

              if (parentFolder != null) parentFolder.addChild(currentFolder);

              folderMap.put(path, currentFolder); // Store current folder
              // The walk is non-recursive, so only subtrees inside the range, or above its start
              // level, are entered; folders below it are never descended into.
              treeWalk.enterSubtree(); // Go deeper into subtree
            }
          } else if (treeWalk.isSubtree() && currentDepth < gdepth) {
            treeWalk.enterSubtree(); // on the way to the start level
          }

          // Entries deeper than maxDepth are skipped; the walk goes on to the next folder
          if (depth != -1 && currentDepth > depth) continue;
        }
      }
    }

    // The root's children are the top-level folders of the result, meaning the folders at the
    // start level whenever gdepth is above 1.
    return root.getChildren() != null ? root.getChildren() : new ArrayList<>();
  }


  /**
   * Only the top-level nodes are keyed by path. A node seen for the first time is stored as it is,
   * so later merges change the objects that an earlier call returned.
   */
  private void mergeTree(List<FolderNode> newFolders, int gdepth, int depth) {
    for (FolderNode newFolder : newFolders) {
      String path = newFolder.getPath();
      FolderNode existingFolder = cachedTree.get(path);

      if (existingFolder == null) {
        cachedTree.put(path, newFolder); // Add new folder
      } else {
        // Merge children of newFolder with existingFolder
        existingFolder.mergeChildren(newFolder.getChildren());
      }
    }
  }
  /**
   * If serialization fails, the stack trace is printed and an empty JSON array is returned.
   */
  private String convertFolderNodesToJson(List<FolderNode> fnList) {
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      return objectMapper.writeValueAsString(fnList);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
      return "[]";
    }
  }

  /**
   * Closes the repository whether initialize opened it or it was passed to the constructor, so the
   * instance must not be used afterwards.
   */
  public void close() {
    if (repository != null) {
      repository.close();
    }
  }
}
