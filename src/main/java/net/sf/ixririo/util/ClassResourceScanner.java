/*
 * Finds resources under package paths through the class loader and hands them one at a time to a
 * ClassResourceVisitor. File URLs are walked as directories, and each regular file becomes a
 * FileClassResource. For jar URLs, matching entries are arranged into a JarItem tree by path
 * segment, and each leaf becomes a JarClassResource. Each jar resource keeps the jar URL, so
 * reading it, resolving a sibling with relName or scanning below it reopens the jar. URLs with
 * other protocols are skipped.
 */
package net.sf.ixririo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassResourceScanner {
	
	
	/**
	 * Resource backed by a jar entry, whose name may end in '/' for directories; getName and
	 * getAbsoluteName strip that slash.
	 */
	private static class JarClassResource implements ClassResource{

		String name;
		String name2;
		URL url;
		boolean isdir;
		long last;
		JarClassResource(String name,URL url,boolean isdir,long last){
			this.name = name; 
			this.url = url;
			this.isdir = isdir;
			this.last = last;
		}

		public boolean isDirectory(){return isdir;}
		
		public String getName() {
			String na = name;
			if(na.endsWith("/")){
				na = na.substring(0,na.length()-1);
			}
			// Returns the last segment after the final '/', so "foo/bar/" gives "bar", while a
			// name with no inner '/' comes back whole.
			int idx = na.lastIndexOf("/");
			if(idx>0){
				return na.substring(idx+1);
			}
			return na;
		}

		@Override
		public String getAbsoluteName() {
			String na = name;
			if(na.endsWith("/")){
				na = na.substring(0,na.length()-1);
			}
			return na;
		}

		public long lastModified() {
			return last;
		}

		public InputStream getInputStream() {
			try {
				JarURLConnection conn = (JarURLConnection) url
						.openConnection();
				JarFile jar = conn.getJarFile();
				// The entry is looked up by this resource's full name in the jar from a cached
				// connection; a missing entry ends as an IllegalStateException wrapping a
				// FileNotFoundException.
				JarEntry entry = jar.getJarEntry(name);
				if (entry == null) {
					jar.close();
					throw new FileNotFoundException(url.getFile() + "!"
							+ name);
				}
				return jar.getInputStream(entry);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public ClassResource createRelative(String name) {
			try{
				// Resolves the sibling name first, so "foo/bar.xml" with "baz.xml" gives
				// "foo/baz.xml", then checks that the entry exists; the new resource shares this
				// jar URL.
				String n = relName(this.name, name);
				JarURLConnection conn = (JarURLConnection) url
						.openConnection();
				// An uncached jar of its own, so closing it leaves the shared one open.
				conn.setUseCaches(false);
				JarFile jar = conn.getJarFile();
				try{
					JarEntry entry = jar.getJarEntry(n);
					if (entry == null) {
						jar.close();
						return null;
					}
					
					return new JarClassResource(n,url,entry.isDirectory(),entry.getTime());
				}finally{
					jar.close();
				}
		
			}catch(Exception e){
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void scanSubResource(ClassResourceVisitor crv) {
			try {
				JarURLConnection conn = (JarURLConnection) url
						.openConnection();
				conn.setUseCaches(false);
				JarFile jar = conn.getJarFile();
				try{
					// This resource's name serves as the prefix filter, so only entries beneath it
					// are visited.
					scanJar(name,crv,url,jar);
				}finally{
					jar.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}			
		}
	}
	
	/**
	 * Resource backed by a file on disk; its directory status and modification time are read from
	 * the file on each call.
	 */
	private static class FileClassResource implements ClassResource{
		String name;
		File file;
		FileClassResource(String name,File file){
			this.name = name; 
			this.file = file;
		}

		public boolean isDirectory(){return file.isDirectory();}
		
		public String getName() {
			int idx = name.lastIndexOf("/");
			if(idx>0){
				return name.substring(idx+1);
			}
			return name;
		}

		@Override
		public String getAbsoluteName() {
			return name;
		}

		public long lastModified(){return file.lastModified();}

		public InputStream getInputStream() {
			try {
				return new FileInputStream(file);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void scanSubResource(ClassResourceVisitor crv) {
			scanClass(file.getAbsolutePath(), name, crv);
		}

		@Override
		public ClassResource createRelative(String name) {
			String n = relName(this.name, name);
			// The file is looked up next to this one under the given name, and null means that
			// file does not exist.
			File f = new File(file.getParentFile(),name);
			if(!f.exists()){
				return null;
			}
			return new FileClassResource(n,f);
		}
	}
	/**
	 * Tree node over jar entry paths: items maps one path segment to its child node, and entry is
	 * the jar entry that first created the node.
	 */
	private static class JarItem{
		static String tab = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
		JarEntry entry;
		Map items = new HashMap();
		String name = "";
		public void addEntry(String ename,JarEntry entry) {
			Map its = items;
			String[] n = ename.split("/");
			for(int i=0;i<n.length;i++){
				// Existing nodes are reused, so a node keeps the entry of the first path through
				// it; a leaf's entry is its own, because no longer path passes through it.
				JarItem it = (JarItem) its.get(n[i]);
				if(it==null){
					it = new JarItem();
					it.name = n[i];
					it.entry = entry;
					its.put(n[i], it);
				}
				its = it.items;
				
			}
		}
		public String toString(){
			StringBuilder sb = new StringBuilder(); 
			toStr(sb, 0);
			return sb.toString();
		}
		public void toStr(StringBuilder sb, int level) {
			sb.append(tab.substring(0, level)).append(name).append("\n");
			
			Iterator it = items.values().iterator();
			while(it.hasNext()){
				JarItem i = (JarItem) it.next();
				i.toStr(sb, level+1);
			}
		}
	}
	
	/**
	 * 将 name 解析为与 src 同目录的资源名；src 中无 '/'（或仅在开头）时结果为 {src}/{name}
	 * @param src 如 foo.w, foo/bar.xml
	 * @param name
	 */
	private static String relName(String src, String name) {
		String n = src;
		int idx = n.lastIndexOf("/");
		if(idx>0){
			n = n.substring(0, idx+1)+name;
		}else{
			n = n+"/"+name;
		}
		return n;
	}
	
	public static void scan(String[] packageName,
			ClassResourceVisitor crv) throws IOException {
		for(int i=0;i<packageName.length;i++){
			scan(packageName[i], crv);
		}
	}

	public static void scan(String packageName,
			ClassResourceVisitor crv) throws IOException {
		// Class loader resource names use '/', e.g. "net.sf.ixririo" becomes "net/sf/ixririo".
		String packagePath = packageName.replace('.', '/');
		Enumeration dirs = ClassResourceScanner.class.getClassLoader()
				.getResources(packagePath);
		while (dirs.hasMoreElements()) {
			URL url = (URL) dirs.nextElement();
			String protocol = url.getProtocol();
			if ("file".equalsIgnoreCase(protocol)) {
				// The URL path is percent-encoded, so it is decoded to get a usable file system
				// path.
				String filePath = URLDecoder.decode(url.getFile(), "UTF-8");
				scanClass(filePath,packagePath,crv);
			}else if ("jar".equalsIgnoreCase(protocol)) {
				JarURLConnection conn = (JarURLConnection) url
						.openConnection();
				JarFile jar = conn.getJarFile();
				scanJar(packagePath,crv,url,jar);
			}
		}
		
	}
	
	private static void scanJar(String packagePath,
			ClassResourceVisitor crv,URL jarUrl, JarFile jar) throws IOException{
		JarItem items = new JarItem();
		Enumeration entries = jar.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = (JarEntry) entries.nextElement();
			String name = entry.getName();
			// Jar names may begin with '/', so that slash is dropped to match the form of class
			// loader resource names before the prefix test.
			if(name.charAt(0)=='/'){
				name = name.substring(1);
			}
			if (name.startsWith(packagePath)) {
				items.addEntry(name, entry);
			}
		}
		// Walking starts from the root's children, so the root node itself is never visited.
		Iterator it = items.items.values().iterator();
		while(it.hasNext()){
			JarItem i = (JarItem) it.next();
			scanJar(packagePath,crv,jarUrl, jar, i);
		}
	}
	private static void scanJar(String packagePath,
			ClassResourceVisitor crv,URL jarUrl, JarFile jar,JarItem item) throws IOException{
		String name = item.entry.getName();
		if(name.charAt(0)=='/'){
			name = name.substring(1);
		}
		// Only leaves reach the visitor; a node with children is only descended, so a directory
		// entry with entries below it is not visited.
		if(item.items.size()==0){
			crv.visit(new JarClassResource(name,jarUrl,item.entry.isDirectory(),item.entry.getTime()));
		}else{
			Iterator it = item.items.values().iterator();
			while(it.hasNext()){
				JarItem i = (JarItem) it.next();
				scanJar(packagePath,crv,jarUrl, jar, i);
			}
		}
	}
	

	private static void scanClass(String dirName,String packagePath,ClassResourceVisitor crv) {
		File dir = new File(dirName);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				// Subdirectories extend the resource name, so package "net/sf" with file "x.xml"
				// in folder "a" gives "net/sf/a/x.xml"; only regular files are visited.
				scanClass(file.getAbsolutePath(),packagePath+"/"+file.getName(),crv);
			} else {
				String className = packagePath + "/"+file.getName();
				FileClassResource fr = new FileClassResource(className,file);
				crv.visit(fr);
			}
		}
	}

	
}
