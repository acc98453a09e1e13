package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTRepoDetailsDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.SubmoduleUpdateCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.json.JSONArray;
import org.json.JSONObject;

import pac1.Bean.TestAssetUtility;

/**
 * NTGitRepoManagement is responsible for managing Git repositories.
 * It provides methods for cloning repositories, fetching branches,
 * updating submodules, and reading files from a repository directory.
 */
public class NTGitRepoManagement {
	
    private String className = "NTGitRepoManagement";
	private static final String SSH_KEYS_PATH = System.getenv("NS_WDIR") + "/workspace/.sshkeys/";
	private static final String DB_USER = null;
	private static final String DB_URL = null;
	private static final String DB_PASSWORD = null;
	/**
	 * Fetches branches of a Git repository given the repository URL, username, and password.
	 * Iterates through branches and converts them to a JSON object.
	 *
	 * @param repoUrl  URL of the Git repository
	 * @param username Username for authentication
	 * @param password Password for authentication
	 * @return JSON string of branches
	 */
	public String getBranchLists(String repoUrl, String username, String password) {
		String methodName = "getBranchLists";
		Log.debugLog(className, methodName, "", "", "Fetching branch lists for repoUrl: " + repoUrl);
		try {
			// Fetch Git branches using the provided repository URL, username, and password
			String[] branches = fetchGitBranches(repoUrl, username, password);
			Log.debugLog(className, methodName, "", "", "Fetched branches: " + String.join(",", branches));
			// Convert branches to JSON object
			Map<String, String[]> response = new HashMap<>();
			response.put("branches", branches); // Set the array value for the "branches" key
			ObjectMapper mapper = new ObjectMapper();
			String jsonArray = mapper.writeValueAsString(response);
			if (Log.getDebugLevel() > 3) {
				Log.debugLog(className, methodName, "", "", "Fetched branches in JSON: " + jsonArray);
			}
			return jsonArray;
		} catch (GitAPIException | IOException e) {
			Log.debugLog(className, methodName, "", "", "Error fetching branches: " + e.getMessage());
			e.printStackTrace();
			return "Error fetching branches: " + e.getMessage();
		} catch (Exception e) {
			Log.debugLog(className, methodName, "", "", "Unexpected error: " + e.getMessage());
			e.printStackTrace();
			return "Unexpected error";
		}
	}
	/**
	 * Clones a Git repository and performs the specified action.
	 *
	 * @param repoUrl    URL of the Git repository
	 * @param userName   Username for authentication
	 * @param password   Password for authentication
	 * @param action     Action to perform (e.g., "clone")
	 * @param fileType   Type of files to process
	 * @param branch     Branch to clone
	 * @param projectBase Project base directory
	 * @param projectName Name of the project
	 * @param listType   Type of list (whitelist or blacklist)
	 * @param testCases  List of test cases
	 * @return JSON string with the status, message, and data
	 */
	public String performGitAction(String repoUrl, String userName, String password, String action, String fileType,
			String branch, String projectBase,String projectName,String listType,String testCases) {
		String methodName = "performGitAction";
		Log.debugLog(className, methodName, "", "", "Performing git action: " + action + " for repoUrl: " + repoUrl);
		JsonObject responseObj = new JsonObject();
		Gson gson = new Gson();
		try {
			if ("clone".equalsIgnoreCase(action)) {
				String vcsType = "git";
				String isRepo = manageGitRepo(repoUrl, branch, userName, password, projectBase);
				if (isRepo.contains("Repository already cloned ")) {
					Log.debugLog(className, methodName, "", "", "Repository already cloned message: " + isRepo);
					responseObj.addProperty("status", "fail");
					responseObj.addProperty("msg", isRepo);
					responseObj.addProperty("data", "null");
					return responseObj.toString();
				} else {
					Log.debugLog(className, methodName, "", "", "Repository cloned successfully.");
					// Process based on file type
					NTScriptParser ntsp1 =new NTScriptParser();
					if(fileType.equals("xlsx")) {
					    String prjpath = getRepoDirectory(repoUrl, branch, projectBase);
					    Log.debugLog(className, methodName, "", "", "NetAutomator prjpath=> " + prjpath + " prjbase=> " + projectBase);
					    String basePath = getPojectBasePath(prjpath, projectBase);
					    String[] ary = prjpath.split("/");
					    String prjname = ary[ary.length-1];
					    if (Log.getDebugLevel() > 3) {
					        Log.debugLog(className, methodName, "", "", "NetAutomator projectBasePath=> " + basePath);
					    }
					    // If base path not found, cleanup cloned repo and return fail
					    if(basePath.equals("")) {
					        String manaEs = manageGitRepos(repoUrl, branch, projectBase);
					        deleteDirectory(manaEs);
					        responseObj.addProperty("status", "fail");
					        responseObj.addProperty("msg", "Failed to find base");
					        responseObj.addProperty("data", "null");
					        return responseObj.toString();
					    }
					    // Expect a testcases folder in base
					    String testCaseFileDir = basePath + "/testcases";
					    // Save repo details and get repoId
					    repositoryInfo(repoUrl, userName, password, branch);
					    int repoId = saveRepoDetails(repoUrl, userName, branch,fileType,projectBase,projectName,listType,testCases);
					    // Abort if repoId could not be saved
					    if (repoId == -1) {
					        responseObj.addProperty("status", "fail");
					        responseObj.addProperty("msg", "Failed to save repository details.");
					        responseObj.addProperty("data", "null");
					        return responseObj.toString();
					    }
					    // Call NetAutomator to parse the cloned testcases
					    String tc = ntsp1.netAutomatorGit(testCaseFileDir, null, repoId, prjname);
					    Log.debugLog(className, methodName, "", "", "NetAutomator TC=> " + tc);

					    // Return success response with test case data
					    responseObj.addProperty("status", "pass");
					    responseObj.addProperty("msg", "Imported Successfully");
					    responseObj.addProperty("data", tc);
					    return responseObj.toString();
					}
					String fetchDirectory = getRepoDirectory(repoUrl, branch, projectBase);
					List<Map<String, String>> files = readAndStoreFilesClone(fetchDirectory, fileType, listType, testCases);

					// Deletes the directory and returns a failure response if no matching files are found.	
					boolean containsNoFilesMessage = files.stream().anyMatch(file -> "No files with extension.".equals(((Map<String, String>) file).get("message")));
					if(containsNoFilesMessage) {
							String manaGmt = manageGitRepos(repoUrl, branch, projectBase);
							deleteDirectory(manaGmt);
							responseObj.addProperty("status", "fail");
							responseObj.addProperty("msg", "No files with extension.");
							responseObj.addProperty("data", "null");
							return responseObj.toString();
					}

					// Log the names of the files found
					if (Log.getDebugLevel() > 3) {
						String fileNames = files.stream().map(file -> file.get("path"))
								.collect(Collectors.joining(", "));
						Log.debugLog(className, methodName, "", "", "Files found: " + fileNames);
					}

					// Store results in a map
					Map<String, List<Map<String, String>>> filesMap = new HashMap<>();
					filesMap.put("files", files);
					ObjectMapper mapper = new ObjectMapper();
					String filesString = mapper.writeValueAsString(filesMap);
					NTDataSource metaData = new NTDataSource();
					metaData.loadTagMetaData(); 
					List<Map<String, Object>> testCasesDetails = new ArrayList<>();
					Map<String, Integer> tagMap = new HashMap<>();

					for (Map<String, String> fileMap : files) {
						String fullPath = fileMap.get("path");
						String fileName = Paths.get(fullPath).getFileName().toString();
						int lastDotIndex = fileName.lastIndexOf('.');
						String fileNameWithoutExtension = (lastDotIndex != -1) ? fileName.substring(0, lastDotIndex)
								: fileName;
						int tagId = addUserDefineTag(fileNameWithoutExtension);
						tagMap.put(fileName, tagId);

						Map<String, Object> testCaseDetail = new HashMap<>(); // Use <String, Object> to allow both String
																				// and int
						testCaseDetail.put("name", fileName);
						testCaseDetail.put("tag", tagId); // Store int directly
						testCaseDetail.put("priority", 3); // Default priority
						testCasesDetails.add(testCaseDetail);

					}
					String testCasesDetailsJson = mapper.writeValueAsString(testCasesDetails);

					JsonNode rootNode = mapper.readTree(testCasesDetailsJson);
					repositoryInfo(repoUrl, userName, password, branch);
					int repoId = saveRepoDetails(repoUrl, userName, branch,fileType,projectBase,projectName,listType,testCases);
					if (repoId == -1) {
						responseObj.addProperty("status", "fail");
						responseObj.addProperty("msg", "Failed to save repository details.");
						responseObj.addProperty("data", "null");
						return responseObj.toString();
					}
					for (Map<String, String> item : files) {
						String fullFilePath = item.get("path");
						String fileName = Paths.get(fullFilePath).getFileName().toString();
						String fileNameWithoutExtension = fileName.split("\\.")[0];
						// Extract the path to the directory containing the file
						String filePath = fullFilePath.substring(0, fullFilePath.lastIndexOf("/") + 1); // Include trailing
																										// slash
						int priority = 3; // Default priority
						for (JsonNode node : rootNode) {
							if (node.get("name").asText().equals(fileName)) {
								int tagId = tagMap.get(fileName);
								priority = node.get("priority").asInt();
								ntsp1.start(null, null, fileName, 2, "controllerName", "remoteAddress", priority,
										String.valueOf(tagId), null, testCasesDetailsJson, vcsType, filePath, repoId);

								if (Log.getDebugLevel() > 3) {
									Log.debugLog(className, methodName, "", "",
											"Called start method for file: " + fileName + " with tag ID: " + tagId
													+ ", priority: " + priority + " and path: " + filePath);
								}
							}
						}
					}
					responseObj.addProperty("status", "pass");
					responseObj.addProperty("msg", "Imported Successfully");
					responseObj.addProperty("data", testCasesDetailsJson);
					return responseObj.toString();
				}
			} else {
				Log.debugLog(className, methodName, "", "", "Invalid action specified.");
				String manaGms = manageGitRepos(repoUrl, branch, projectBase);
				deleteDirectory(manaGms);
				responseObj.addProperty("status", "fail");
				responseObj.addProperty("msg", "Invalid action specified.");
				responseObj.addProperty("data", "null");
				return responseObj.toString();
			}
		} catch (IOException | GitAPIException | IllegalStateException e) {
			Log.debugLog(className, methodName, "", "", "Error performing action: " + e.getMessage());
			e.printStackTrace();
			responseObj.addProperty("status", "fail");
			responseObj.addProperty("msg", "Error performing action");
			responseObj.addProperty("data", "null");
			return responseObj.toString();
		}
	}

	/**
	 * Manages Git repositories by creating and verifying clone directories.
	 * Ensures the required directories are created, and returns the repository name.
	 *
	 * @param repoUrl    URL of the Git repository
	 * @param branch     Branch name
	 * @param projectBase Project base directory
	 * @return Name of the repository directory
	 * @throws IOException if there is an error during file operations
	 */
	private String manageGitRepos(String repoUrl, String branch,String projectBase) throws IOException {
		String methodName = "manageGitRepos";

		// Base directory for Git repos
		String baseRepoPath = Paths.get(System.getenv("NS_WDIR"), "workspace").toString();
		String baseDir;

		try {
			// Directory to store Git repository clones
			File gitReposDir = new File(baseRepoPath, "ntprojects");

			// Create the base directory if it doesn't exist
			if (!gitReposDir.exists()) {
				if (gitReposDir.mkdirs()) {
					if (Log.getDebugLevel() > 3) {
						Log.debugLog(className, methodName, "", "", "Created directory: " + gitReposDir.getAbsolutePath());
					}
				} else {
					throw new IOException("Failed to create directory: " + gitReposDir.getAbsolutePath());
				}
			} else {
				if (Log.getDebugLevel() > 3) {
					Log.debugLog(className, methodName, "", "", "Directory already exists: " + gitReposDir.getAbsolutePath());
				}
			}

			// Extract repository name from the URL
			String repoName = getRepoNameFromUrl(repoUrl);
			if (Log.getDebugLevel() > 3) {
				Log.debugLog(className, methodName, "", "", "Prjbase: " + projectBase);
			}

			// Construct the repository directory name
			StringBuilder repoDirBuilder = new StringBuilder();
			repoDirBuilder.append(repoName).append("__").append(branch);

			// Check if projectBase is empty or null before appending
			if (projectBase != null && !projectBase.isEmpty() && !"null".equals(projectBase)) {
			    repoDirBuilder.append("__").append(projectBase);  // Append projectBase
			}

			// Final repository directory name
			String repoDirectoryName = repoDirBuilder.toString();
			// Full path of the cloned repository
			String clonedRepoPath = Paths.get(gitReposDir.getAbsolutePath(), repoDirectoryName).toString();
			if (Log.getDebugLevel() > 3) {
				Log.debugLog(className, methodName, "", "", "Repo directory: " + clonedRepoPath);
			}

			// Check if the repository directory exists and is not empty
			File repoDir = new File(clonedRepoPath);
			baseDir = repoDir.getName();
			if (repoDir.exists() && repoDir.listFiles() != null && repoDir.listFiles().length > 0) {
				if (Log.getDebugLevel() > 3) {
					Log.debugLog(className, methodName, "", "", "Repository directory already exists at: " + clonedRepoPath);
				}
				return baseDir;
			} else {
				if (Log.getDebugLevel() > 3) {
					Log.debugLog(className, methodName, "", "", "Repository directory does not exist or is empty: " + clonedRepoPath);
				}
				return baseDir;
			}
		} catch (IOException e) {
			if (Log.getDebugLevel() > 1) {
				Log.debugLog(className, methodName, "", "", "An error occurred while managing Git repos: " + e.getMessage());
			}
			throw e;
		}catch (Exception e) {
			if (Log.getDebugLevel() > 1) {
				Log.debugLog(className, methodName, "", "", "Unexpected error: " + e.getMessage());
			}
			throw new IOException("Unexpected error occurred while managing Git repos", e);
		}
	}
	/**
	 * Generates the path to the repository directory based on the Git repository name and branch.
	 *
	 * @param repoUrl    URL of the Git repository
	 * @param branch     Branch name
	 * @param projectBase Project base directory
	 * @return Full path of the repository directory
	 */
	private String getRepoDirectory(String repoUrl, String branch, String projectBase) {
		// Path to the ntprojects directory
		String repoDirectoryName = Paths.get(System.getenv("NS_WDIR"), "workspace", "ntprojects").toString();
		String repoName = getRepoNameFromUrl(repoUrl);
		StringBuilder repoDir = new StringBuilder();

		// Build the directory name with repoName and branch
		repoDir.append(repoName).append("__").append(branch);

		// Append projectBase if it's not empty or null
		if (projectBase != null && !projectBase.isEmpty() && !projectBase.equals("null")) {
		    repoDir.append("__").append(projectBase);
		}

		// Return the complete path to the repository directory
		return Paths.get(repoDirectoryName, repoDir.toString()).toString();
	}

	/**
	 * Reads files from the specified directory with the given extension.
	 * The files are filtered based on the list type (whitelist or blacklist)
	 * and test case directories.
	 *
	 * @param directoryPath Path to the directory containing the files
	 * @param extension     File extension to filter by
	 * @param listType      List type (whitelist or blacklist)
	 * @param testcases     List of test case directories
	 * @return List of maps containing the file paths
	 */

	private List<Map<String, String>> readAndStoreFiles(String directoryPath, String extension, String listType,
			String testcases) {
		String methodName = "readAndStoreFiles";
		Log.debugLog(className, methodName, "", "", "Reading files from directory: " + directoryPath + " with extension: " + extension);

		List<Map<String, String>> fileList = new ArrayList<>();
		File directory = new File(directoryPath);
		// the paths kept are relative to <work>/workspace: split parts from this index on
		final int r = Paths.get(System.getenv("NS_WDIR")).getNameCount() + 2;

		// Check if the directory exists
		if (!directory.exists() || !directory.isDirectory()) {
			Log.debugLog(className, methodName, "", "", "Repository directory does not exist or is not a directory: " + directoryPath);
			return fileList;
		}

		// Parse the testcases string into a list of paths
		List<String> testCaseList = (testcases != null && !testcases.trim().isEmpty()) ? 
				testcases.equals("null") ? Collections.emptyList() : Arrays.asList(testcases.split(",")) : Collections.emptyList();

				// Read files from the specified directory and its subdirectories
				try {
					Files.walk(Paths.get(directoryPath))
					.filter(Files::isRegularFile) // Only consider regular files
					.forEach(path -> {
						String filePath = path.toString();
						// Check if the file matches the given extension
						if (filePath.endsWith(extension)) {
							// If no test cases are provided, include all files
							if (testCaseList.isEmpty()) {
								String[] parts = filePath.split(File.separator);
								String modifiedPath = "";
								// Modify the path to be relative to the base directory
								if (parts.length > r) {
									StringBuilder pathBuilder = new StringBuilder();
									for (int i = r; i < parts.length; i++) {
										if (i > r) pathBuilder.append(File.separator);
										pathBuilder.append(parts[i]);
									}
									modifiedPath = pathBuilder.toString();
								}
								// Add the file to the list
								Map<String, String> fileMap = new HashMap<>();
								fileMap.put("path", modifiedPath);
								fileList.add(fileMap);
								Log.debugLog(className, methodName, "", "", "Added file: " + modifiedPath);
							} else {
								// If test cases are provided, filter based on listType; other list types include all files
								String parentDirName = path.getParent().getFileName().toString();
								boolean shouldProcess = true;

								if ("whitelist".equalsIgnoreCase(listType)) {
									// Include files that are in the whitelist
									shouldProcess = testCaseList.contains(parentDirName);
								} else if ("blacklist".equalsIgnoreCase(listType)) {
									// Include files that are not in the blacklist
									shouldProcess = !testCaseList.contains(parentDirName);
								}

								// If the file should be processed, add it to the list
								if (shouldProcess) {
									String[] parts = filePath.split(File.separator);
									String modifiedPath = "";
									if (parts.length > r) {
										StringBuilder pathBuilder = new StringBuilder();
										for (int i = r; i < parts.length; i++) {
											if (i > r) pathBuilder.append(File.separator);
											pathBuilder.append(parts[i]);
										}
										modifiedPath = pathBuilder.toString();
									}
									Map<String, String> fileMap = new HashMap<>();
									fileMap.put("path", modifiedPath);
									fileList.add(fileMap);
									Log.debugLog(className, methodName, "", "", "Added file: " + modifiedPath);
								}
							}
						}
					});
				} catch (IOException e) {
					Log.debugLog(className, methodName, "", "", "Error reading files: " + e.getMessage());
					e.printStackTrace();
				}

				Log.debugLog(className, methodName, "", "", "Total files found: " + fileList.size());
				return fileList; // Return the list of matching files
	}

	/**
	 * Reads files from the specified directory with the given extension.
	 * The files are filtered based on the list type (whitelist or blacklist)
	 * and test case directories.
	 *
	 * @param directoryPath Path to the directory containing the files
	 * @param extension     File extension to filter by
	 * @param listType      List type (whitelist or blacklist)
	 * @param testcases     List of test case directories
	 * @return List of maps containing the file paths
	 * @throws IOException if there is an error reading the files
	 */
	private List<Map<String, String>> readAndStoreFilesClone(String directoryPath, String extension, String listType,
			String testcases) throws IOException {
		String methodName = "readAndStoreFilesClone";
		Log.debugLog(className, methodName, "", "", "testcases: " + testcases);
		List<Map<String, String>> fileList = new ArrayList<>();
		AtomicBoolean fileProcessed = new AtomicBoolean(false);
		// the paths kept are relative to <work>/workspace: split parts from this index on
		final int r = Paths.get(System.getenv("NS_WDIR")).getNameCount() + 2;

		if (testcases != null && !testcases.trim().isEmpty() && !testcases.equals("null")) {
			List<String> allowedDirs = Arrays.asList(testcases.split(","));

			Files.walkFileTree(Paths.get(directoryPath), new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Path path = file;
					if (path.toString().endsWith("." + extension)
							&& shouldInclude(path, listType, allowedDirs)) {
						fileProcessed.set(true);
						Map<String, String> fileInfo = new HashMap<>();
						fileInfo.put("name", path.getFileName().toString());
						String[] parts = path.toString().split(File.separator);
						if (parts.length > r + 1) {
							fileInfo.put("path", String.join(File.separator, Arrays.copyOfRange(parts, r, parts.length)));
						} else {
							fileInfo.put("path", path.toString());
						}
						fileList.add(fileInfo);
					}
					return FileVisitResult.CONTINUE;
				}
			});
		} else {
			Log.debugLog(className, methodName, "", "", "testcases and extension: " + testcases + " " + extension);
			Files.walkFileTree(Paths.get(directoryPath), new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Path path = file;
					if (path.toString().endsWith("." + extension)) {
						fileProcessed.set(true);
						Map<String, String> fileInfo = new HashMap<>();
						fileInfo.put("name", path.getFileName().toString());
						String[] parts = path.toString().split(File.separator);
						if (parts.length > r + 1) {
							fileInfo.put("path", String.join(File.separator, Arrays.copyOfRange(parts, r, parts.length)));
						} else {
							fileInfo.put("path", path.toString());
						}
						fileList.add(fileInfo);
					}
					return FileVisitResult.CONTINUE;
				}
			});
		}
		if (!fileProcessed.get()) {
			Map<String, String> message = new HashMap<>();
			message.put("message", "No files with extension.");
			fileList.add(message);
		}

		return fileList;
	}

	private boolean shouldInclude(Path path, String listType, List<String> allowedDirs) {
		if (allowedDirs.isEmpty()) return true;

		String parentDirName = path.getParent().getFileName().toString();
		if ("whitelist".equalsIgnoreCase(listType)) {
			return allowedDirs.contains(parentDirName);
		} else if ("blacklist".equalsIgnoreCase(listType)) {
			return !allowedDirs.contains(parentDirName);
		} else {
			return true;
		}
	}


	/**
	 * Fetches the branches of a Git repository using the provided repository URL, username, and password.
	 *
	 * @param repoUrl  URL of the Git repository
	 * @param username Username for authentication
	 * @param password Password for authentication
	 * @return array of branch names
	 * @throws GitAPIException if there is an error fetching the branches
	 * @throws IOException if there is an error reading the files
	 */
	private String[] fetchGitBranches(String repoUrl, String username, String password) throws GitAPIException, IOException {
		String methodName = "fetchGitBranches";
		Log.debugLog(className, methodName, "", "", "Fetching branches for repoUrl: " + repoUrl);

		try {
			// Fetch the branches using LsRemoteCommand
			LsRemoteCommand lsRemoteCommand = null;
			lsRemoteCommand = new LsRemoteCommand(null);
			lsRemoteCommand.setRemote(repoUrl);
			lsRemoteCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(username, password));
			lsRemoteCommand.setHeads(true);

			// Get the branches as a collection
			Collection<Ref> branches = lsRemoteCommand.call();

			// Check if branches collection is empty
			if (branches.isEmpty()) {
				if (Log.getDebugLevel() > 3) {
					Log.debugLog(className, methodName, "", "", "No branches found for repoUrl: " + repoUrl);
				}
				return new String[]{"No branches found"};  // Return a default message if no branches exist
			}

			// Convert branches to List<String>
			List<String> branchList = branches.stream()
					.map(ref -> ref.getName().replace("refs/heads/", ""))  // Remove the "refs/heads/" prefix
					.collect(Collectors.toList());

			if (Log.getDebugLevel() > 3) {
				Log.debugLog(className, methodName, "", "", "Fetched branches: " + String.join(",", branchList));
			}

			// Convert the List<String> to String[] and return it
			return branchList.toArray(new String[0]);

		}catch(Exception e) {
			Log.debugLog(className, methodName, "", "", "Error fetching branches: " + e.getMessage());
			throw e;
		}
	}



	/**
	 * Manages a Git repository by cloning it to a specified directory.
	 * If the directory already exists and is not empty, returns a message
	 * indicating the repository is already cloned.
	 * Otherwise, it clones the repository and checks out the specified branch.
	 *
	 * @param repoUrl   URL of the Git repository to clone
	 * @param branch    Branch to clone
	 * @param username  Username for authentication
	 * @param password  Password for authentication
	 * @param projectBase Project base directory
	 * @return a status message describing the result
	 * @throws IllegalStateException If the repository cannot be cloned,
	 *                              or if the specified branch does not exist in the repository
	 */

	private String manageGitRepo(String repoUrl, String branch, String username, String password, String projectBase) throws GitAPIException, IOException {
		String methodName = "manageGitRepo";
		Log.debugLog(className, methodName, "", "", "Cloning repository: " + repoUrl + " for branch: " + branch);

		String baseRepoPath = Paths.get(System.getenv("NS_WDIR"), "workspace").toString();
		File gitReposDir = new File(baseRepoPath, "ntprojects");

		// Create the base directory if it doesn't exist
		if (!gitReposDir.exists()) {
			if (gitReposDir.mkdirs()) {
				if (Log.getDebugLevel() > 3) {
					Log.debugLog(className, methodName, "", "", "Created directory: " + gitReposDir.getAbsolutePath());
				}
			} else {
				if (Log.getDebugLevel() > 3) {
					Log.debugLog(className, methodName, "", "", "Failed to create directory: " + gitReposDir.getAbsolutePath());
				}
			}
		} else {
			if (Log.getDebugLevel() > 3) {
				Log.debugLog(className, methodName, "", "", "Directory already exists: " + gitReposDir.getAbsolutePath());
			}
		}

		// Extract repository name from the URL
		String repoName = getRepoNameFromUrl(repoUrl);
		if (Log.getDebugLevel() > 3) {
			Log.debugLog(className, methodName, "", "", "Prjbase: " + projectBase);
		}

		// Construct the repository directory name
		StringBuilder repoDirectoryNameBuilder = new StringBuilder();
		repoDirectoryNameBuilder.append(repoName).append("__").append(branch);

		// Check if projectBase is empty or null before appending
		if (projectBase != null && !projectBase.equals("") && !projectBase.equals("null")) {
		    repoDirectoryNameBuilder.append("__").append(projectBase);
		}

		// Final version of the repository directory name
		String repoDirectoryName = repoDirectoryNameBuilder.toString();
		String repoDir = Paths.get(gitReposDir.getAbsolutePath(), repoDirectoryName).toString();
		if (Log.getDebugLevel() > 3) {
			Log.debugLog(className, methodName, "", "", "Repo directory: " + repoDir);
		}

		if (!isInsideDirectory(gitReposDir.toPath(), Paths.get(repoDir))) {
			throw new IOException("Repository directory is outside the projects folder: " + repoDir);
		}

		File repoDirFile = new File(repoDir);
		if (repoDirFile.exists() && repoDirFile.listFiles() != null && repoDirFile.listFiles().length > 0) {
			if (Log.getDebugLevel() > 3) {
				Log.debugLog(className, methodName, "", "", "Repository already cloned at: " + repoDir);
			}
			return "Repository already cloned ";
		}

		Git git = null;
		Repository repository = null;
		try {
			// Clone the repository without checking out
			git = Git.cloneRepository()
					.setURI(repoUrl)
					.setDirectory(new File(repoDir))
					.setNoCheckout(true)
					.setCredentialsProvider(createCredentialsProvider(username, password))
					.call();
			// Initialize and update submodules after cloning
			git.submoduleInit().call();
			updateSubmodulesRecursively(git, username, password);  // Pass the git object here
			repository = git.getRepository();
			// Fetch all branches from the remote repository
			git.fetch().setCredentialsProvider(createCredentialsProvider(username, password)).call();

			// Checkout the desired branch
			git.checkout()
			.setCreateBranch(true)
			.setName(branch)
			.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK)
			.setStartPoint("origin/" + branch)  // Ensure the branch exists in origin
			.call();

			updateSubmodulesRecursively(git, username, password);  // Reuse for updated submodules

			if (Log.getDebugLevel() > 3) {
				Log.debugLog(className, methodName, "", "", "Successfully cloned and checked out branch: " + branch);
			}

			return "Successfully cloned and checked out branch: " + branch;
		} catch (RefNotFoundException e) {
			Log.errorLog(className, methodName, "", "", "Branch not found: " + branch);
			deleteDirectory(repoDirectoryName);
			throw new IllegalStateException("Branch not found: " + branch, e);
		} catch (Exception e) {
			Log.errorLog(className, methodName, "", "", "Error during cloning and checkout: " + e.getMessage());
			deleteDirectory(repoDirectoryName);
			throw new IllegalStateException("Error during cloning and checkout: " + e.getMessage(), e);
		} finally {
			// Close resources
			if (repository != null) {
				repository.close();
			}
		}
	}

	/**
	 * Recursively initializes and updates all submodules, including nested ones.
	 *
	 * @param git       The JGit Git instance of the parent repository.
	 * @param username  The username for authentication.
	 * @param password  The password for authentication.
	 * @throws Exception If there is an error during submodule update.
	 */
	private void updateSubmodulesRecursively(Git git, String username, String password) throws Exception {
		String currentDir = git.getRepository().getWorkTree().getAbsolutePath();
		if (Log.getDebugLevel() > 3) {
			Log.debugLog(className, "updateSubmodulesRecursively", "", "", "Current working directory: " + currentDir);
		}
		// Initialize submodules
		git.submoduleInit().call();
		if (Log.getDebugLevel() > 3) {
			Log.debugLog(className, "updateSubmodulesRecursively", "", "", "Submodules initialized.");
		}

		// Update the current repository's submodules
		SubmoduleUpdateCommand submoduleUpdate = git.submoduleUpdate()
				.setCredentialsProvider(createCredentialsProvider(username, password));
		Collection<String> submodules = submoduleUpdate.call();
		if (Log.getDebugLevel() > 3) {
			Log.debugLog(className, "updateSubmodulesRecursively", "", "", "Submodules detected: " + submodules);
		}

		for (String submodule : submodules) {
			File subRepoDir = new File(git.getRepository().getWorkTree(), submodule);
			String absPath = subRepoDir.getAbsolutePath();
			Log.debugLog(className, "updateSubmodulesRecursively", "", "", "Processing submodule directory: " + absPath);

			// Validate submodule path before proceeding
			if (!subRepoDir.exists() || !subRepoDir.isDirectory()) {
				Log.errorLog(className, "updateSubmodulesRecursively", "", "", "Submodule directory does not exist: " + absPath);
				continue;
			}

			try (Git subRepoGit = Git.open(subRepoDir)) {
				if (Log.getDebugLevel() > 3) {
					String subRepoDirAbsolute = subRepoGit.getRepository().getWorkTree().getAbsolutePath();
					Log.debugLog(className, "updateSubmodulesRecursively", "", "", "Submodule current working directory: " + subRepoDirAbsolute);
				}

				// Initialize submodule
				subRepoGit.submoduleInit().call();

				// Update submodule
				subRepoGit.submoduleUpdate()
				.setCredentialsProvider(createCredentialsProvider(username, password))
				.call();

				// Recursively update nested submodules
				updateSubmodulesRecursively(subRepoGit, username, password);
			} catch (Exception e) {
				Log.errorLog(className, "updateSubmodulesRecursively", "", "", "Failed to update submodule: " + submodule + " - " + e.getMessage());
			}
		}
	}


	/**
	 * Updates the last updated time of a specific repository in the database.
	 *
	 * @param ntrepoid The ID of the repository.
	 * @throws SQLException If a database access error occurs.
	 */
	private void updateLastUpdatedTime(int ntrepoid) throws SQLException {
		Log.debugLog(className, "updateLastUpdatedTime", "", "", "Updating last updated time for ntrepoid: " + ntrepoid);

		// Formatter for converting milliseconds to formatted string
		ExecutionDateTime ende = new ExecutionDateTime();

		// SQL query to update the last updated time
		String query = "UPDATE ntrepo_" + Config.getClientId() + " SET last_updated = ? WHERE id = ?";

		// Establish a database connection
		try (Connection connection = DBConnectionManager.getConnection();
				PreparedStatement preparedStatement = connection.prepareStatement(query)) {

			// Get current time in milliseconds
			long currentTime = System.currentTimeMillis();
			String timestamp = ende.ConvertMillisecondstoFormattedString(currentTime);
			long millis = ExecutionDateTime.convertFormattedDateToMilliscond(timestamp, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
			preparedStatement.setLong(1, millis);
			preparedStatement.setInt(2, ntrepoid);

			// Execute the update query
			preparedStatement.executeUpdate();
		}
	}


	/**
	 * Pulls the latest changes from the remote repository for a given ID and extension.
	 * Checks out the configured branch if needed and processes the changed files.
	 *
	 * @param id                 The ID of the repository.
	 * @param extension          The file extension to filter changes.
	 * @return a message indicating the result of the operation.
	 */
	public String pullGitRepo(int id, String extension) {
		String methodName = "pullGitRepo";
		Log.debugLog(className, methodName, "", "", "ntrepoid: " + id);
		Log.debugLog(className, methodName, "", "", "extension: " + extension);

		JsonObject responseObj = new JsonObject();
		String data = null;
		String isSuccess = null;
		// Fetch the gitconfigid
		int gitconfigid;
		try {
			gitconfigid = getGitConfigId(id);
		} catch (SQLException e1) {
			Log.debugLog(className, methodName, "", "", "Error fetching gitconfigid: " + e1.getMessage());
			e1.printStackTrace();
			String msg = "Error fetching gitconfigid: " + e1.getMessage();
			responseObj.addProperty("status", "fail");
			responseObj.addProperty("msg", msg);
			responseObj.addProperty("data", "null");
			return responseObj.toString();
		}

		// Fetch the repository details from the database
		NTRepoDetailsDTO repoDetails;
		try {
			repoDetails = fetchRepoDetails(gitconfigid, id);
		} catch (Exception e1) {
			Log.debugLog(className, methodName, "", "", "Error fetching repository details: " + e1.getMessage());
			e1.printStackTrace();
			String msg = "Error fetching repository details: " + e1.getMessage();
			responseObj.addProperty("status", "fail");
			responseObj.addProperty("msg", msg);
			responseObj.addProperty("data", "null");
			return responseObj.toString();
		}
		Log.debugLog(className, methodName, "", "", " prjbase=> " + repoDetails.getProjectbase());
		// Create the local repository directory
		File localRepoDir = new File(getRepoDirectory(repoDetails.getUrl(), repoDetails.getBranch(),repoDetails.getProjectbase()));

		String errorMessage;
		try {
			String mana;

			if (localRepoDir.exists()) {
				Git git = null;
				try {
					// Open the existing repository
					git = Git.open(localRepoDir);
					String getUrl = repoDetails.getBranch();
					String getBranch = git.getRepository().getBranch();
					if(!getUrl.equals(getBranch)) {
						git.checkout().setCreateBranch(true).setName(getUrl).setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK).setStartPoint("origin/" + getUrl).call();
					}
					// Capture current commit before pull
					ObjectId oldHead = getCurrentHead(git);

					// Pull the latest changes and update the repository
					PullResult result = git.pull()
							.setCredentialsProvider(createCredentialsProvider(repoDetails.getUsername(), repoDetails.getPassword()))
							.call();

					Log.debugLog(className, methodName, "", "", "Repository pulled successfully.");
					// Initialize and update submodules after pulling
					git.submoduleInit().call();
					git.submoduleUpdate()
					.setCredentialsProvider(createCredentialsProvider(repoDetails.getUsername(), repoDetails.getPassword()))
					.call();
					Log.debugLog(className, methodName, "", "", "Submodules initialized and updated successfully.");
					updateSubmodulesRecursively(git, repoDetails.getUsername(), repoDetails.getPassword());  // Update submodules recursively
					Log.debugLog(className, methodName, "", "", "Submodules recursively updated successfully.");
					updateLastUpdatedTime(id);

					// Handle successful pull
					if (result.isSuccessful()) {
						ObjectId newHead = getCurrentHead(git);
						if (newHead.equals(oldHead)) {
							Log.debugLog(className, methodName, "", "", "Already updated/No changes found.");
						} else { 
							Log.debugLog(className, methodName, "", "", "Repository updated with new changes.");
							// Get changed and added files between oldHead and newHead
							List<DiffEntry> diffs = git.diff()
									.setOldTree(getTreeIterator(oldHead, git.getRepository()))
									.setNewTree(getTreeIterator(newHead, git.getRepository()))
									.call();

							List<String> changedPaths = new ArrayList<>();
							for (DiffEntry diff : diffs) {
								changedPaths.add(diff.getNewPath());
								Log.debugLog(className, methodName, "", "", "Changed file: " + diff.getNewPath());
							}
							NTScriptParser ntsp = new NTScriptParser();

							if (extension != null && !extension.isEmpty() && !extension.equals(".xlsx")) {
							    // Handle non-xlsx extension (e.g., .xml, .json, .txt)
							    List<Map<String, String>> files = readAndStoreFiles(localRepoDir.getAbsolutePath(), extension, repoDetails.getListtype(), repoDetails.getTestcases());
							    String fileNames = files.stream()
							                            .map(file -> (String) file.get("path"))
							                            .collect(Collectors.joining(", "));
							    Log.debugLog(className, methodName, "", "", "Files found: " + fileNames);
							    Log.debugLog(className, methodName, "", "", "files: " + files);
							    NTRepoDetailsDTO details = prepareMultiTestCasesDetails(files);
							    data = processFiles(files, ntsp, details, id);
							}

							if(extension!=null && !extension.isEmpty() && extension.equals(".xlsx")) {
							    // Special handling for NetAutomator .xlsx parsing
							    String prjpath = getRepoDirectory(repoDetails.getUrl(), repoDetails.getBranch(), repoDetails.getProjectbase());
							    Log.debugLog(className, methodName, "", "", "NetAutomator prjpath=> " + prjpath + " prjbase=> " + repoDetails.getProjectbase());
							    String[] ary = prjpath.split("/");
							    String prjname = ary[ary.length-1];
							    String basePath = getPojectBasePath(prjpath, repoDetails.getProjectbase());
							    Log.debugLog(className, methodName, "", "", "NetAutomator projectBasePath=> " + basePath);
							    for (String changedFiles : changedPaths) {
							        String tcPath = prjpath + "/" + changedFiles;
							        Log.debugLog(className, methodName, "", "", "testcasepath=> " + tcPath);          
							        // Parse the updated testcases using NetAutomator
							        data = ntsp.netAutomatorGit(tcPath, null, id, prjname);
							    }
							}
						}
					} 
					isSuccess = "Repository pulled successfully.";
					responseObj.addProperty("status", "pass");
					responseObj.addProperty("msg", isSuccess);
					responseObj.addProperty("data", data);
					return responseObj.toString();
				} catch (IOException | GitAPIException e) {
					Log.debugLog(className, methodName, "", "", "Error pulling repository: " + e.getMessage());
					e.printStackTrace();
					errorMessage = "Error pulling repository: " + e.getMessage();
					responseObj.addProperty("status", "fail");
					responseObj.addProperty("msg", errorMessage);
					responseObj.addProperty("data", "null");
					return responseObj.toString();
				} finally {
					if (git != null) {
						git.getRepository().close();
					}
				}
			} else {
				// Clone the repository if it doesn't exist
				mana = manageGitRepo(repoDetails.getUrl(), repoDetails.getBranch(), repoDetails.getUsername(), repoDetails.getPassword(), repoDetails.getProjectbase());
				if (!mana.contains("Repository already cloned ")) {
					responseObj.addProperty("status", "pass");
					responseObj.addProperty("msg", mana);
					responseObj.addProperty("data", "null");
					return responseObj.toString();
				}
			}
		} catch (Exception e) {
			Log.debugLog(className, methodName, "", "", "General error: " + e.getMessage());
			e.printStackTrace();
			errorMessage = "General error: " + e.getMessage();
			responseObj.addProperty("status", "fail");
			responseObj.addProperty("msg", errorMessage);
			responseObj.addProperty("data", "null");
			return responseObj.toString();
		}

		// If all fails, return a generic failure message
		errorMessage = "Unknown error occurred.";
		responseObj.addProperty("status", "fail");
		responseObj.addProperty("msg", errorMessage);
		responseObj.addProperty("data", "null");
		return responseObj.toString();
	}


	/**
	 * Retrieves the ObjectId of the HEAD commit in the repository.
	 *
	 * @param git The JGit Git instance.
	 * @return The ObjectId of the HEAD commit.
	 * @throws IOException If an I/O error occurs.
	 */
	private static ObjectId getCurrentHead(Git git) throws IOException {
		return git.getRepository().resolve("HEAD");
	}

	/**
	 * Creates an AbstractTreeIterator for the commit tree.
	 *
	 * @param commitId   The ObjectId of the commit.
	 * @param repository The Git repository.
	 * @return An AbstractTreeIterator for the commit.
	 * @throws IOException If an I/O error occurs.
	 */
	private static AbstractTreeIterator getTreeIterator(ObjectId commitId, Repository repository) throws IOException {
		try (RevWalk walk = new RevWalk(repository)) {
			RevTree tree = walk.parseCommit(commitId).getTree();
			CanonicalTreeParser treeParser = new CanonicalTreeParser();
			try (ObjectReader reader = repository.newObjectReader()) {
				treeParser.reset(reader, tree);
			}
			walk.dispose();
			return treeParser;
		}
	}
	/**
	 * Prepares a multi-test cases details object from a list of files.
	 *
	 * @param files A list of file paths.
	 * @return A NTRepoDetailsDTO object containing test case details.
	 * @throws JsonProcessingException If there is an error processing JSON.
	 */
	private NTRepoDetailsDTO prepareMultiTestCasesDetails(List<Map<String, String>> files) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		List<Map<String, Object>> testCasesDetails = new ArrayList<>();
		Map<String, Integer> tagMap = new HashMap<>();

		for (Map<String, String> file : files) {
			String fileName = Paths.get(file.get("path")).getFileName().toString();
			Map<String, Object> testCaseDetail = new HashMap<>();
			int lastDotIndex = fileName.lastIndexOf('.');
			String fileNameWithoutExtension = (lastDotIndex != -1) ? fileName.substring(0, lastDotIndex) : fileName;
			int tagId = addUserDefineTag(fileNameWithoutExtension);
			testCaseDetail.put("name", fileName);
			testCaseDetail.put("tag", tagId);
			testCaseDetail.put("priority", 3);
			testCasesDetails.add(testCaseDetail);
			tagMap.put(fileName, tagId);
		}
		NTRepoDetailsDTO ntRepoDetailsDTO = new NTRepoDetailsDTO("","","","");

		// Set repoDetails
		ntRepoDetailsDTO.setTestCasesDetails(testCasesDetails);
		ntRepoDetailsDTO.setTagMap(tagMap);
		return ntRepoDetailsDTO;
	}
	/**
	 * Runs the script parser for every file that matches a prepared test case.
	 *
	 * @return the list of parser results as a string, or a message if there are no files
	 */
	private String processFiles(List<Map<String, String>> files, NTScriptParser ntsp, NTRepoDetailsDTO repoDetails, int id) throws IOException {
		String methodName = "processFiles";
		String vcsType = "git";
		Log.debugLog(className, methodName, "", "", "Processing files...");
		ObjectMapper mapper = new ObjectMapper();
		List<Map<String, Object>> testCasesDetails = repoDetails.getTestCasesDetails();
		List<String> tcList = new ArrayList<>();
		Map<String, Integer> tagMap = repoDetails.getTagMap();
		Log.debugLog(className, methodName, "", "", "Parsed multiTestCasesDetails JSON successfully.");
		if (files == null || files.isEmpty()) {
			Log.debugLog(className, methodName, "", "", "Files list is null or empty.");
			return "Files list is null or empty.";
		}
		Log.debugLog(className, methodName, "", "", "Files list size: " + files.size());
		for (Map<String, String> fileMap : files) {
			Log.debugLog(className, methodName, "", "", "Processing fileMap: " + fileMap);
			String fullPath = fileMap.get("path");
			Log.debugLog(className, methodName, "", "", "fullPath: " + fullPath);
			String fileName = Paths.get(fullPath).getFileName().toString();
			Log.debugLog(className, methodName, "", "", "fileName: " + fileName);
			int tagId = tagMap.getOrDefault(fileName, 0);
			String path = fullPath.substring(0, fullPath.lastIndexOf("/") + 1);
			Log.debugLog(className, methodName, "", "", "path: " + path);
			int priority = 3;
			JsonObject tcObj = new JsonObject();
			for (Map<String, Object> testCase : testCasesDetails) {
				String testCaseName = (String) testCase.get("name");
				if (Log.getDebugLevel() > 3) {
					Log.debugLog(className, methodName, "", "", "testCaseName: " + testCaseName);
				}

				if (testCaseName.equals(fileName)) {
					priority = (int) testCase.get("priority");

					if (Log.getDebugLevel() > 3) {
						Log.debugLog(className, methodName, "", "", "Found matching test case. tagId: " + tagId + ", priority: " + priority);
					}
					String tc = ntsp.start(null, null, fileName, 2, "controllerName", "remoteAddress", priority,
							String.valueOf(tagId), null, mapper.writeValueAsString(testCasesDetails), vcsType, path, id);
					Log.debugLog(className, methodName, "", "", "testCaseName : "+testCaseName+" tc: "+tc);
					tcObj.addProperty(testCaseName, tc);
					tcList.add(tc);
					if (Log.getDebugLevel() > 3) {
						Log.debugLog(className, methodName, "", "", "Called start method for file: " + fileName + " with tag ID: " + tagId + ", priority: " + priority + " and path: " + path);
					}
				}
			}
		}
		Log.debugLog(className, methodName, "", "", "Completed processing files.");
		return tcList.toString();
	}
	/**
	 * Fetches repository details from the database based on the provided git configuration ID.
	 *
	 * @param gitconfigid The git configuration ID.
	 * @param ntrepoid    The ID of the repository, one of those that may share the configuration.
	 * @return A NTRepoDetailsDTO object containing repository details.
	 * @throws Exception If a database access error occurs or no details are found.
	 */
	private NTRepoDetailsDTO fetchRepoDetails(int gitconfigid, int ntrepoid) throws Exception {
		Log.debugLog(className, "fetchRepoDetails", "", "", "Fetching repository details for gitconfigid: " + gitconfigid);
		// SQL query to fetch repository details
		String query1 = "SELECT g.url, g.username, g.password, g.branch, r.projectbase, r.listtype, r.testcases "
				+ "FROM ntgitconfig_" + Config.getClientId() + " g " + "join ntrepo_" + Config.getClientId() + " r on r.gitconfigid = g.id "
				+ "WHERE g.id = ? AND r.id = ?";

		// Establish a database connection and prepare the statement
		try (Connection connection = DBConnectionManager.getConnection();
				PreparedStatement preparedStatement = connection.prepareStatement(query1)) {

			// Set the gitconfigid parameter in the query
			preparedStatement.setInt(1, gitconfigid);
			preparedStatement.setInt(2, ntrepoid);

			long stTime = System.currentTimeMillis();
			// Execute the query
			ResultSet resultSet = preparedStatement.executeQuery();
			long edTime = System.currentTimeMillis();
			long timeTaken = edTime - stTime;
			Log.queryDurationLog(className, "fetchRepoDetails", -1L, timeTaken, query1);
			// Process the result set
			if (resultSet.next()) {
				String url = resultSet.getString("url");
				String username = resultSet.getString("username");
				String password = resultSet.getString("password");
				String branch = resultSet.getString("branch");
				String projectbase = resultSet.getString("projectbase"); 
				String listtype = resultSet.getString("listtype");
				String testcases = resultSet.getString("testcases");

				// Decode the password
				String en = decodePassword(password);

				// Return the repository details as a DTO object
				return new NTRepoDetailsDTO(url, username, en, branch,projectbase,listtype,testcases);
			} else {
				// Throw an exception if no details are found
				throw new Exception("No repository details found for gitconfigid: " + gitconfigid);
			}
		}
	}


	/**
	 * Creates a credentials provider using the provided username and password.
	 *
	 * @param username the username to authenticate with the repository
	 * @param password the password to authenticate with the repository
	 * @return a UsernamePasswordCredentialsProvider instance for Git operations
	 */
	private UsernamePasswordCredentialsProvider createCredentialsProvider(String username, String password) {
		return new UsernamePasswordCredentialsProvider(username, password);
	}

	/**
	 * Creates a temporary directory for cloning or processing repositories.
	 *
	 * @return the created File object representing the temporary directory
	 * @throws IOException if an I/O error occurs while creating the directory
	 */
	private File createTempDirectory() throws IOException {
		java.nio.file.Path tempDir = Files.createTempDirectory("tempRepo");
		tempDir.toFile().deleteOnExit();
		return tempDir.toFile();
	}

	/**
	 * Extracts the repository name from the given URL.
	 *
	 * @param repoUrl the URL of the repository
	 * @return the name of the repository
	 */
	private String getRepoNameFromUrl(String repoUrl) {
		String name = repoUrl.substring(repoUrl.lastIndexOf('/') + 1);
		return name.endsWith(".git") ? name.substring(0, name.length() - 4) : name;
	}

	/**
	 * Saves repository details to the database, including branch, type, and other metadata.
	 * Handles errors and logs relevant information.
	 *
	 * @param repoUrl  URL of the Git repository
	 * @param username Username for authentication
	 * @param branch   Branch name
	 * @param type     Repository type
	 * @param projectBase Project base directory
	 * @param projectName Name of the project
	 * @param listType   Type of list (whitelist or blacklist)
	 * @param testCases  List of test cases
	 * @return The generated ID of the inserted record or -1 on failure
	 */
	private int saveRepoDetails(String repoUrl, String username, String branch, String type, String projectBase,String projectName,String listType,String testCases) {
		String methodName = "saveRepoDetails";
		Log.debugLog(className, methodName, "", "", "Saving repository details for repoUrl: " + repoUrl);
		int gitConfigId = -1;
		try {
			gitConfigId = fetchGitConfigIdByRepoUrl(repoUrl, branch);
		} catch (Exception e) {
			Log.debugLog(className, methodName, "", "", "Failed to fetch gitconfig ID for repoUrl: " + repoUrl + ", Error: " + e.getMessage());
			return -1;
		}

		NTUtils ntUtility = new NTUtils();
		int generatedId = -1;

		try (Connection con = DBConnectionManager.getConnection()) {
			String currTime = new ExecutionDateTime().ConvertMillisecondstoFormattedString(System.currentTimeMillis());
			long creationTime = ExecutionDateTime.convertFormattedDateToMilliscond(currTime, "MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneUTCOffset());
			String Nquery = "INSERT INTO ntrepo_" + Config.getClientId() + " (gitconfigid, project_name, repo_url, name, branch, type, projectbase, listtype, testcases, creation_time, last_updated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			try (PreparedStatement ps = con.prepareStatement(Nquery)) {
				ps.setInt(1, gitConfigId);
				ps.setString(2, projectName);
				ps.setString(3, repoUrl);
				ps.setString(4, username);
				ps.setString(5, branch);
				ps.setString(6, type);
				ps.setString(7, projectBase);
				ps.setString(8, listType);
				ps.setString(9, testCases);
				ps.setLong(10, creationTime);
				ps.setLong(11, creationTime);

				int affectedRows = ps.executeUpdate();
				Log.debugLog(className, methodName, "", "", "Affected Rows: " + affectedRows);
				if (affectedRows > 0) {
					try (PreparedStatement ps1 = con.prepareStatement("SELECT currval(pg_get_serial_sequence('ntrepo_" + Config.getClientId() + "', 'id'))")) {
						try (ResultSet rs = ps1.executeQuery()) {
							if (rs.next()) {
								generatedId = rs.getInt(1);
								Log.debugLog(className, methodName, "", "", "Generated ID: " + generatedId);
							} else {
								throw new SQLException("Failed to obtain repository ID.");
							}
						}
					}
				} else {
					throw new SQLException("Failed to insert repository details, no rows affected.");
				}
			}
		} catch (SQLException e) {
			Log.debugLog(className, methodName, "", "", "SQL Exception while saving repository details: " + e.getMessage());
			e.printStackTrace();
			generatedId = -1;
		} catch (Exception e) {
			Log.debugLog(className, methodName, "", "", "Exception while saving repository details: " + e.getMessage());
			e.printStackTrace();
			generatedId = -1;
		}

		return generatedId;
	}


	/**
	 * Fetches the git configuration ID for a given repository URL and branch.
	 *
	 * @param repoUrl The repository URL.
	 * @param branch  The branch name.
	 * @return The git configuration ID or -1 if not found.
	 */
	private int fetchGitConfigIdByRepoUrl(String repoUrl, String branch) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String methodName = "fetchGitConfigIdByRepoUrl";
		int gitconfigid = -1;  
		Log.debugLog(className, methodName, "", "", "Fetching gitconfig ID for repoUrl: " + repoUrl + " and branch: " + branch);
		try {
			// Establish a database connection and prepare the statement
			connection = DBConnectionManager.getConnection();
			repoUrl = repoUrl.replace("'", "''");
			branch = branch.replace("'", "''");

			String query = "SELECT id FROM ntgitconfig_" + Config.getClientId() + " WHERE url = '" + repoUrl + "' AND branch = '" + branch + "'";
			preparedStatement = connection.prepareStatement(query);

			// Execute the query and process the result set
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				gitconfigid = resultSet.getInt("id");
			}
		} catch (Exception e) {
			// Log the exception and close resources
			Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
		} finally {
			NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
		}
		return gitconfigid;
	}

	/**
	 * Retrieves the Git configuration ID associated with a given repository ID from the database.
	 *
	 * @param ntrepoid the ID of the repository
	 * @return the Git configuration ID
	 * @throws SQLException if a database access error occurs
	 */
	private int getGitConfigId(int ntrepoid) throws SQLException {
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		Log.debugLog(className, "getGitConfigId", "", "", "ntrepoid: "+ntrepoid);
		try {
			String query = "SELECT gitconfigid FROM ntrepo_" + Config.getClientId() + " WHERE id = " + ntrepoid;
			Log.debugLog(className, "getGitConfigId", "", "", "query: "+query);
			rs = DBConnectionManager.executeQuery(query);
			if (rs.next()) {
				return rs.getInt("gitconfigid");
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "getGitConfigId" , "", "", "Exception:", e);
		} finally {
			NTQueryUtils.closeDBResources(con, st, rs);
		}
		throw new SQLException("No gitconfigid found for ntrepoid: " + ntrepoid);
	}

	/**
	 * Encodes the given password string using Base64 encoding.
	 *
	 * @param password The password to be encoded.
	 * @return The Base64 encoded string.
	 */
	public static String encodePassword(String password) {
		byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
		String en = Base64.getEncoder().encodeToString(passwordBytes);
		return en;
	}

	/**
	 * Decodes the given Base64 encoded password string.
	 *
	 * @param encodedPassword The Base64 encoded password.
	 * @return The decoded password string.
	 */
	public static String decodePassword(String encodedPassword) {
		byte[] decodedBytes = Base64.getDecoder().decode(encodedPassword);
		String de = new String(decodedBytes, StandardCharsets.UTF_8);
		return de;
	}

	/**
	 * Inserts repository details into the database.
	 *
	 * @param repoUrl  The URL of the repository.
	 * @param username The username for accessing the repository.
	 * @param password The password for accessing the repository.
	 * @param branch   The branch of the repository.
	 * @return True if the repository details are successfully inserted, false otherwise.
	 */
	public boolean repositoryInfo(String repoUrl, String username, String password, String branch) {
	    String encryptPass = encodePassword(password);
	    Connection connection = null;
	    PreparedStatement preparedStatement = null;
	    ResultSet resultSet = null;
	    boolean isInserted = false;
	    String methodName = "repositoryInfo";
	    Log.debugLog(className, methodName, "", "", "repositoryInfo method start");
	    try {
	        // Establish a database connection
	        connection = DBConnectionManager.getConnection();
	        // Define the INSERT SQL query
	        String insertSQL = "INSERT INTO ntgitconfig_" + Config.getClientId() + "(url, username, password, branch) VALUES (?, ?, ?, ?)";
	        // Prepare the statement
	        preparedStatement = connection.prepareStatement(insertSQL);
	        // Set values for the placeholders in the query
	        preparedStatement.setString(1, repoUrl);
	        preparedStatement.setString(2, username);
	        preparedStatement.setString(3, encryptPass);
	        preparedStatement.setString(4, branch);
	        // Execute the INSERT query
	        int rowsAffected = preparedStatement.executeUpdate();
	        if (rowsAffected > 0) {
	            isInserted = true;
	            Log.debugLog(className, methodName, "", "", "insertSQL" + insertSQL);
	        }
	    } catch (Exception e) {
	        // Handle the exception, log it
	        Log.stackTraceLog(className, "repositoryInfo", "", "", "Exception:", e);
	    } finally {
	        // Close resources
	        NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
	    }
	    return isInserted;
	}

	/**
	 * Retrieves the list of Git repositories from the database.
	 *
	 * @return A JSON string representing the list of Git repositories.
	 */
	public String getRepoList() {
		String methodName = "getRepoList";
		Log.debugLog(className, methodName, "", "", "Fetching repository list from database.");
		ObjectMapper objectMapper = new ObjectMapper();
		ArrayNode repoList = objectMapper.createArrayNode();
		String query = "SELECT * FROM ntrepo_" + Config.getClientId();
		try (Connection connection = DBConnectionManager.getConnection();
				PreparedStatement statement = connection.prepareStatement(query)) {
			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					ObjectNode repoNode = objectMapper.createObjectNode();
					repoNode.put("id", resultSet.getInt("id"));
					repoNode.put("gitConfigId", resultSet.getInt("gitconfigid"));
					repoNode.put("projName",resultSet.getString("project_name"));
					repoNode.put("repoUrl", resultSet.getString("repo_url"));
					repoNode.put("name", resultSet.getString("name"));
					repoNode.put("branch", resultSet.getString("branch"));
					repoNode.put("type", resultSet.getString("type"));
					repoNode.put("projectbase", resultSet.getString("projectbase"));
					repoNode.put("creationTime", resultSet.getLong("creation_time"));
					repoNode.put("lastUpdated", resultSet.getLong("last_updated"));

					repoList.add(repoNode); // Add each repository to the array node
				}
			}
		} catch (SQLException e) {
			Log.debugLog(className, methodName, "", "", "SQL Exception while fetching repository list: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			return objectMapper.writeValueAsString(repoList); // Convert list to JSON string
		} catch (JsonProcessingException e) {
			Log.debugLog(className, methodName, "", "", "JSON Processing Exception while converting repository list to JSON: " + e.getMessage());
			e.printStackTrace();
			return "[]"; // Return an empty JSON array as fallback
		}
	}


	/**
	 * Deletes repositories from the database based on the provided gitConfigIds.
	 * It also deletes the corresponding Git configuration and test case records,
	 * and removes the local directory of the deleted repositories.
	 *
	 * @param repoList A JSON string containing the list of repositories to delete.
	 * @return True if the repositories are successfully deleted, false otherwise.
	 */
	public boolean deleteRepositoryList(String repoList) {
		String methodName = "deleteRepositoryList";
		Log.debugLog(className, methodName, "", "", "Method start with repoListJson: " + repoList);

		String selectQuery1 = "";
		String selectQuery2 = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		boolean isDeleted = false;

		ObjectMapper objectMapper = new ObjectMapper();
		List<String> projectNames = new ArrayList<>();
		List<String> gitConfigIds = new ArrayList<>();
		List<String> branchList = new ArrayList<>();  // To store the branches
		List<String> projectBases = new ArrayList<>();  // To store the project bases

		try {
			// Parse the JSON to extract gitConfigIds and branches
			JsonNode rootNode = objectMapper.readTree(repoList);

			// Extract gitConfigIds and branches from the JSON
			for (JsonNode repoNode : rootNode) {
				if (repoNode.has("gitConfigId")) {
					String repoId = repoNode.get("gitConfigId").asText().trim();
					gitConfigIds.add(repoId);
				}
				if (repoNode.has("branch")) {
					String branch = repoNode.get("branch").asText().trim();
					branchList.add(branch);
				}
				if (repoNode.has("projectbase")) {
					String prjbase = repoNode.get("projectbase").asText().trim();
					projectBases.add(prjbase);
				}
			}

			// Only numeric ids may go into the IN lists below
			for (String repoId : gitConfigIds) {
				if (!repoId.matches("-?\\d+")) {
					throw new IllegalArgumentException("Invalid gitConfigId: " + repoId);
				}
			}

			// Join gitConfigIds into a comma-separated string for SQL query
			String ids = String.join(",", gitConfigIds);
			Log.debugLog(className, methodName, "", "", "Repo IDs: " + ids);

			// Build SQL query 
			selectQuery1 = "SELECT id, url FROM ntgitconfig_" + Config.getClientId() + " WHERE id IN (" + ids + ")";
			Log.debugLog(className,methodName, "", "","Query1: " +selectQuery1);
			selectQuery2 = "SELECT id FROM ntrepo_" + Config.getClientId() + " WHERE gitconfigid IN (" + ids + ")";
			Log.debugLog(className,methodName, "", "","Query2: " +selectQuery2);

			connection = DBConnectionManager.getConnection();
			preparedStatement = connection.prepareStatement(selectQuery1);
			resultSet = preparedStatement.executeQuery();
			// Ensure branchList matches projectNames order for concatenation
			String[] branchArray = new String[gitConfigIds.size()];

			String[] projectBaseArray = new String[gitConfigIds.size()];
			int index = 0;
			for (String gitConfigId : gitConfigIds) {
				if (index < branchList.size()) {
					branchArray[index] = branchList.get(index);
				}
				if (index < projectBases.size()) {
					projectBaseArray[index] = projectBases.get(index);
				}
				index++;
			}

			// Loop through the result set and construct project names using the branch
			while (resultSet.next()) {
				String baseUrl = resultSet.getString("url");
				String gitConfigId = resultSet.getString("id");
				String projectName = getRepoNameFromUrl(baseUrl);


				// Find the branch corresponding to the current gitConfigId (matching the position)
				int idIndex = gitConfigIds.indexOf(gitConfigId);
				String branchName = (idIndex >= 0 && idIndex < branchArray.length) ? branchArray[idIndex] : "";
				String prjBase = (idIndex >= 0 && idIndex < projectBaseArray.length) ? projectBaseArray[idIndex] : "";
				if (prjBase != null && !prjBase.isEmpty() && !"null".equals(prjBase)) {
					projectName = projectName + "__" + branchName + "__" + prjBase;
				} else if (branchName != null && !branchName.isEmpty()) {
					projectName = projectName + "__" + branchName;
				}

				// Add the constructed project name to the list
				projectNames.add(projectName);
				Log.debugLog(className, methodName, "", "", "Extracted project name: " + projectName);
			}

			preparedStatement = connection.prepareStatement(selectQuery2);
			resultSet = preparedStatement.executeQuery();

			List<String> recordId = new ArrayList<>();
			while (resultSet.next()) {
				recordId.add(resultSet.getString("id"));
			}
			String ri = String.join(",", recordId);

			// Build the main deletion SQL query
			String query = "BEGIN TRANSACTION; DELETE FROM ntrepo_" + Config.getClientId() + " WHERE gitconfigid IN (" + ids + "); DELETE FROM ntgitconfig_" + Config.getClientId() + " WHERE id IN (" + ids + "); DELETE FROM nttestcaserecord_" + Config.getClientId() + " WHERE repoid IN (" + ri + "); COMMIT;";
			Log.debugLog(className, methodName, "", "", "query: " + query);
			long stTime = System.currentTimeMillis();
			// Execute the deletion queries
			resultSet = DBConnectionManager.executeQuery(query);
			long edTime = System.currentTimeMillis();
			long timeTaken = edTime - stTime;
			Log.queryDurationLog(className, methodName, -1L, timeTaken, query);

			for (String data : projectNames) {
				deleteDirectory(data);
				Log.debugLog(className, methodName, "", "", "Directory deleted successfully: " + data);
			}
			isDeleted = true;
		} catch (Exception e) {
			Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
		} finally {
			NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
		}

		return isDeleted;
	}


	/**
	 * Counts the imported test cases for a list of repositories.
	 *
	 * @param ntrepoid A comma-separated list of repository IDs.
	 * @return A JSON object where the keys are the repository IDs and the values are the counts of imported test cases.
	 */
	public String importedRepoCases(String ntrepoid) {
		String methodName = "importedRepoCases";
		Log.debugLog(className, methodName, "", "", "Method start");
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		int repoId = 0;
		int count = 0;
		JsonObject responseObj = new JsonObject();
		try {
			// Only a comma-separated list of numeric ids may go into the IN list
			if (ntrepoid == null || !ntrepoid.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")) {
				Log.debugLog(className, methodName, "", "", "Invalid repo id list: " + ntrepoid);
				return responseObj.toString();
			}
			// Prepare the SQL query for counting
			String query = "SELECT repoid, COUNT(*) as count FROM nttestcaserecord_" + Config.getClientId() + " WHERE repoid in (" + ntrepoid + ") GROUP BY repoid";
			Log.debugLog(className, methodName, "", "", "query" + query);
			long stTime = System.currentTimeMillis();
			// Execute the query and process the result set
			resultSet = DBConnectionManager.executeQuery(query);
			long edTime = System.currentTimeMillis();
			long timeTaken = edTime - stTime;
			Log.queryDurationLog(className, methodName, -1L, timeTaken, query);
			while (resultSet.next()) {
				repoId = resultSet.getInt("repoid");
				count = resultSet.getInt("count");

				responseObj.addProperty(String.valueOf(repoId), count);
			}

		} catch (SQLException e) {
			// Log the stack trace in case of an exception
			Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
		} finally {
			NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
		}
		return responseObj.toString();
	}

	/**
	 * Deletes a directory located at ntprojects directory with the given name.
	 *
	 * @param dirName The name of the directory to be deleted.
	 * @throws IOException If there is an issue deleting the directory.
	 */
	public static void deleteDirectory(String dirName) throws IOException {
		String className = "NTGitRepoManagement";
		String wDir = System.getenv("NS_WDIR") + "/workspace/ntprojects/";
		String methodName = "deleteDirectory";
		Log.debugLog(className, methodName, "", "", "Method start");
		// Create a Path object for the directory
		Path directoryPath = Paths.get(wDir, dirName);

		if (!isInsideDirectory(Paths.get(wDir), directoryPath)) {
			Log.debugLog(className, methodName, "", "", "Directory is outside the projects folder: " + dirName);
			return;
		}

		try {
			// Check if the directory exists
			if (Files.exists(directoryPath)) {
				// Recursively delete the directory and its contents
				deleteDirectoryRecursively(directoryPath);
				Log.debugLog(className, methodName, "", "", "Directory deleted successfully.");
			} else {
				Log.debugLog(className, methodName, "", "", "Directory does not exist.");
			}
		} catch (IOException e) {
			// Log the stack trace in case of an exception
			Log.stackTraceLog(className, methodName, "", "", "Error deleting directory: ", e);
			System.err.println("Error deleting directory: " + e.getMessage());
		}
	}

	/**
	 * Checks whether the target path lies below the given base directory.
	 *
	 * @param base   The base directory.
	 * @param target The path to check.
	 * @return true if target is inside base and is not base itself.
	 */
	private static boolean isInsideDirectory(Path base, Path target) {
		Path normalizedBase = base.toAbsolutePath().normalize();
		Path normalizedTarget = target.toAbsolutePath().normalize();
		return normalizedTarget.startsWith(normalizedBase) && !normalizedTarget.equals(normalizedBase);
	}

	/**
	 * Recursively deletes a directory and its contents.
	 *
	 * @param path The path of the directory or file to be deleted.
	 * @throws IOException If there is an issue during the deletion process.
	 */
	private static void deleteDirectoryRecursively(Path path) throws IOException {
		// Check if the current path is a directory
		if (Files.isDirectory(path)) {
			// List the contents of the directory and delete them recursively
			try (DirectoryStream<Path> entries = Files.newDirectoryStream(path)) {
				for (Path entry : entries) {
					deleteDirectoryRecursively(entry);
				}
			}
		}
		// Delete the file or directory
		Files.delete(path);
	}

	/**
	 * Adds a user-defined tag to the metadata table if it doesn't already exist.
	 * Returns the ID of the existing or newly added tag.
	 *
	 * @param tagName The name of the tag to be added or checked.
	 * @return The tag ID (either existing or newly added). Returns -1 if an error occurs.
	 */
	public int addUserDefineTag(String tagName) {
		int tagId = -1;  // Default value to indicate failure
		ResultSet rs = null;
		ResultSet rs1 = null;
		Connection connection = null;
		Statement statement = null;

		// Quotes in the tag name are doubled so it stays a single SQL literal
		String escapedTagName = (tagName == null) ? null : tagName.replace("'", "''");

		// Prepare the SQL queries
		String selectQuery = "SELECT id FROM nttagmetadata_" + Config.getClientId() + " WHERE name = '" + escapedTagName + "'";
		String insertQuery = "INSERT INTO nttagmetadata_" + Config.getClientId() + " (name, usergivenname, sequence, followseq, description, type, flag) "
				+ "VALUES ('" + escapedTagName + "', 'null', '[]', 0, 'netTest', 1, 0)";

		try {
			// Establish database connection
			connection = DBConnectionManager.getConnection();
			statement = connection.createStatement();

			// Execute select query to check if tag already exists
			long stTime = System.currentTimeMillis();
			rs = statement.executeQuery(selectQuery);
			long edTime = System.currentTimeMillis();
			long timeTaken = edTime - stTime;
			Log.queryDurationLog(className, "addUserDefineTag", -1L, timeTaken, selectQuery);
			if (rs.next()) {
				// Tag exists, retrieve the tag ID
				tagId = rs.getInt(1);
			} else {
				// Tag doesn't exist, insert a new tag and get the generated tag ID
				long stTime1 = System.currentTimeMillis();
				statement.executeUpdate(insertQuery);
				long edTime1 = System.currentTimeMillis();
				long timeTaken1 = edTime1 - stTime1;
				Log.queryDurationLog(className, "addUserDefineTag", -1L, timeTaken1, insertQuery);
				// Retrieve the newly inserted tag's ID
				rs1 = statement.executeQuery("SELECT id FROM nttagmetadata_" + Config.getClientId() + " ORDER BY id DESC LIMIT 1 ");

				if (rs1.next()) {
					tagId = rs1.getInt(1);
				}
			}
		} catch (SQLException e) {
			// Log the error
			Log.errorLog(className, "addUserDefineTag", "", "", "SQL Exception: " + e.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (rs1 != null) rs1.close();
				if (statement != null) statement.close();
				if (connection != null) connection.close();
			} catch (SQLException e) {
				Log.errorLog(className, "addUserDefineTag", "", "", "Error closing resources: " + e.getMessage());
			}
		}
		return tagId;  // Return the tag ID
	}

	/**
	 * Retrieves the project name from the database.
	 *
	 * @return The project name as a string. Returns an empty string if no project is found.
	 */
	public String getProjectName() {
		Log.debugLog(className, "getProjectName", "", "", "method start");
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String projectName = "";
		try {
			// Prepare the SQL query
			String query = "SELECT project_name FROM ntrepo_" + Config.getClientId();
			Log.debugLog(className, "getProjectName", "", "", "query:" + query);
			long stTime = System.currentTimeMillis();
			// Execute the query using the executeQuery method
			resultSet = DBConnectionManager.executeQuery(query);
			long edTime = System.currentTimeMillis();
			long timeTaken = edTime - stTime;
			Log.queryDurationLog(className, "getProjectName", -1L, timeTaken, query);
			// Process the result set
			if (resultSet.next()) {
				projectName = resultSet.getString("project_name");
			}
		} catch (Exception e) {
			// Log the stack trace in case of an exception
			Log.stackTraceLog(className, "getProjectName", "", "", "Exception:", e);
		} finally {
			NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
		}

		return projectName;
	}
	
	/**
	 * Retrieves the path of a project base directory.
	 *
	 * @param dir The directory to search for the project base path.
	 * @param projectBaseName The name of the project base.
	 * @return The path of the project base directory as a string.
	 */
	public String getPojectBasePath(String dir, String projectBaseName) {
		Log.debugLog(className, "getPojectBasePath", "", "", "method start");
		Path rootDir = Paths.get(dir);

		try {
			// Walk through the directory tree and filter for folders with the specified name
			return Files.walk(rootDir)
					.filter(Files::isDirectory)
					.filter(path -> path.getFileName().toString().equals(projectBaseName))
					.findFirst()
					.map(Path::toString)
					.orElse(""); 
		} catch (IOException e) {
			e.printStackTrace(); 
			return ""; 
		}
	}
	
	/**
	 * Recursively deletes a directory and all of its contents.
	 *
	 * @param path The file or directory to delete.
	 * @throws IOException If there is an issue with the file or directory deletion.
	 */
	private void deleteDirectory(File path) throws IOException {
	    if (path.isDirectory()) {
	        // Recursively delete files in the directory
	        File[] files = path.listFiles();
	        if (files != null) {
	            for (File file : files) {
	                deleteDirectory(file);
	            }
	        }
	    }
	    // Delete the file or empty directory
	    if (!path.delete()) {
	        throw new IOException("Failed to delete " + path.getAbsolutePath());
	    }
	}
	
	/**
	 * Deletes a directory based on the provided JSON data 
	 * containing Git repository details.
	 *
	 * @param orgJson A JSON string containing an array of Git repository configurations.
	 * @return true if all specified directories were successfully deleted, false otherwise.
	 */
	public boolean getDeleteSubProject(String orgJson) {
	    Log.debugLog(className, "getDeleteSubProject", "", "", "method start: " + orgJson);
	    
	    try {
	        // Parse the JSON array from the orgJson string
	        JSONArray jsonArray = new JSONArray(orgJson);
	        
	        for (int i = 0; i < jsonArray.length(); i++) {
	            // Get each JSON object from the array
	            JSONObject jsonObject = jsonArray.getJSONObject(i);
	            
	            // Get the user name, default to "dorrerio" if not available
	            String projectName = jsonObject.optString("username", "dorrerio");
	            if (projectName == null || projectName.isEmpty()) {
	                projectName = "dorrerio";  // Ensure default if null or empty
	            }
	            
	            // Fetch the active workspace profile for the user
	            String workProfileName = TestAssetUtility.getActiveWorkProfile(projectName);
	            
	            // The default user maps to the "admin" workspace directory
	            String userDir = projectName.equals("dorrerio") ? "admin" : projectName;
	            String myRootPath = userDir + "/" + workProfileName + "/" + "dorrerio";
	            
	            // Build the workspace path of the directory to delete
	            String workPath = Config.getWorkPath() + "/workspace/" + myRootPath;
	            String giturl =  workPath + "/netautomator";
	            
	            // Get the repository details from the JSON object
	            String repoUrl = jsonObject.getString("gitUrl");
	            String branch = jsonObject.getString("branch");
	            String projectBase = jsonObject.optString("projectbase",null);
	            
	            // Extract the repository name from the URL
	            String repoName = getRepoNameFromUrl(repoUrl);
	            
	            // Construct the directory path to be deleted
	            String deleteDir;
	            if (projectBase != null && !projectBase.equalsIgnoreCase("null")) {
	                deleteDir = repoName + "__" + branch + "__" + projectBase;
	            } else {
	                deleteDir = repoName + "__" + branch;
	            }
	            
	            // Full path to the directory
	            String fullPath = giturl + "/" + deleteDir;
	            
	            // Check if the directory exists before deleting it
	            File directory = new File(fullPath);
	            
	            if (!isInsideDirectory(Paths.get(giturl), directory.toPath())) {
	                Log.debugLog(className, "getDeleteSubProject", "", "", "Directory is outside the netautomator folder: " + fullPath);
	                continue;
	            }
	            
	            if (directory.exists()) {
	                // Use the `deleteDirectory` method to remove the directory recursively
	                deleteDirectory(directory);
	                Log.debugLog(className, "getDeleteSubProject", "", "", "Deleted directory: " + fullPath);
	            } else {
	                Log.debugLog(className, "getDeleteSubProject", "", "", "Directory does not exist: " + fullPath);
	            }
	        }
	        return true;

	    } catch (Exception e) {
	        Log.debugLog(className, "getDeleteSubProject", "", "", "Exception: " + e.getMessage());
	        e.printStackTrace();
	        return false;
	    }
	}

	
	/**
	 * Retrieves a list of Git repository URLs from the database.
	 *
	 * @return A List of Git repository URLs (as Strings) that are stored in the database.
	 *         Returns an empty list if no URLs are found or if an error occurs.
	 */
    public List<String> geturldata() {
        List<String> gitUrlList = new ArrayList<>();  // List to hold the URLs
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        // SQL query to fetch URL data
        String query = "SELECT url FROM ntgitconfig_" + Config.getClientId();  

        try {
        	connection = DBConnectionManager.getConnection();
        	preparedStatement = connection.prepareStatement(query);
        	resultSet = preparedStatement.executeQuery();
            // Loop through the result set and add URLs to the list
            while (resultSet.next()) {
                gitUrlList.add(resultSet.getString("url"));  // Add URL to list
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try { if (resultSet != null) resultSet.close(); } catch (SQLException e) { e.printStackTrace(); }
            try { if (preparedStatement != null) preparedStatement.close(); } catch (SQLException e) { e.printStackTrace(); }
            try { if (connection != null) connection.close(); } catch (SQLException e) { e.printStackTrace(); }
        }

        return gitUrlList;
    }


    /**
     * Retrieves ntrepo and testlink configuration data 
     * and returns it as a JSON string.
     *
     * @return A JSON string representing the joined data from ntrepo and testlink configurations.
     * @throws SQLException if a database access error occurs.
     */
	public String getGitConfigAndTestLinkData() throws SQLException {
		Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        JsonArray jsonArray = new JsonArray();  // To store final JSON result

        // SQL query to join ntrepo and testlink tables
        String query = "SELECT t1.id, t1.gitconfigid, t1.project_name as projName, t1.repo_url, t1.name, t1.branch, t1.type, t1.projectbase, "
                + "t1.listtype, t1.testcases, t1.creation_time, t1.last_updated, t2.id AS nttestlink_id, t2.testlinkurl, t2.username, "
                + "t2.password, t2.accesskey, t2.testlinkproject, t2.gitproject "
                + "FROM ntrepo_" + Config.getClientId() + " t1 "
                + "FULL OUTER JOIN nttestlinkconfig_" + Config.getClientId() + " t2 ON t1.project_name = t2.gitproject;";
        
        Log.debugLog(className, "getGitConfigAndTestLinkData", "", "", "query: " + query);
        try {
        	long stTime = System.currentTimeMillis();
        	resultSet = DBConnectionManager.executeQuery(query);
			long edTime = System.currentTimeMillis();
			long timeTaken = edTime - stTime;
			Log.queryDurationLog(className, "getGitConfigAndTestLinkData", -1L, timeTaken, query);

            // Process the ResultSet and map to JSON
            while (resultSet.next()) {
                JsonObject jsonObject = new JsonObject();
                
                // Add fields from the result set
                jsonObject.addProperty("id", resultSet.getInt("id"));
                jsonObject.addProperty("gitConfigId", resultSet.getString("gitconfigid"));
                jsonObject.addProperty("projName", resultSet.getString("projName"));
                jsonObject.addProperty("repoUrl", resultSet.getString("repo_url"));
                jsonObject.addProperty("name", resultSet.getString("name"));
                jsonObject.addProperty("branch", resultSet.getString("branch"));
                jsonObject.addProperty("type", resultSet.getString("type"));
                jsonObject.addProperty("projectbase", resultSet.getString("projectbase"));
                jsonObject.addProperty("listtype", resultSet.getString("listtype"));
                jsonObject.addProperty("testcases", resultSet.getString("testcases"));
                jsonObject.addProperty("creationTime", resultSet.getLong("creation_time"));
                jsonObject.addProperty("lastUpdated", resultSet.getLong("last_updated"));
                jsonObject.addProperty("testlinkurl", resultSet.getString("testlinkurl"));
                jsonObject.addProperty("username", resultSet.getString("username"));
                jsonObject.addProperty("password", resultSet.getString("password"));
                jsonObject.addProperty("accesskey", resultSet.getString("accesskey"));
                jsonObject.addProperty("testlinkproject", resultSet.getString("testlinkproject"));
                jsonObject.addProperty("gitproject", resultSet.getString("gitproject"));
                jsonObject.addProperty("nttestlink_id", resultSet.getString("nttestlink_id"));

                // Add the JSON object to the array
                jsonArray.add(jsonObject);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e; // Rethrow exception after logging
        } 
        // Convert the final JsonArray to string and return
        return jsonArray.toString();
    }
}
