/*
 * Implements the same repository operations as FileSystemRepository on java.nio.file, mapping each
 * location to a Path. Listing walks the tree with a maximum depth of one, so only immediate
 * children are collected. Several inherited routines are replaced by single file-system calls:
 * copy overwrites and rename moves. Missing files give null or false, most other I/O errors are
 * logged and turned into false, null or zero, and write, copy, rename, read and readFully rethrow
 * them as ResourceIOException.
 */
package com.fr.io.repository.base.fs;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NewFileSystemRepository extends BaseResourceRepository {

    public NewFileSystemRepository(String repoName) {
        super(repoName);
    }

    public NewFileSystemRepository(String repoName, String workRoot) {
        super(repoName, workRoot);
    }

    @Override
    public String getSeparator() {
        return File.separator;
    }

    @Override
    public FineFileEntry getEntry(String location) {
        // Unlike FileSystemRepository, a missing path still yields an entry that holds only its
        // path.
        return pathToEntry(location);
    }

    @Override
    public FineFileEntry[] listEntry(String location) {
        List<FineFileEntry> entries = new ArrayList<>();
        Path dirPath = Paths.get(location);
        // A missing location gives an empty array; a plain file is visited only as the root
        // itself, so it too gives an empty array.
        if (Files.exists(dirPath)) {
            try {
                // With a maximum depth of one, the root goes through preVisitDirectory and each
                // child, directories included, goes through visitFile, so the walk never descends
                // further.
                Files.walkFileTree(dirPath, EnumSet.noneOf(FileVisitOption.class), 1, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                        // The root itself is never reported.
                        if (dir.equals(dirPath)) {
                            return FileVisitResult.CONTINUE;
                        }
                        if (!dir.getParent().equals(dirPath)) {
                            return FileVisitResult.SKIP_SUBTREE;
                        }
                        entries.add(pathToEntry(dir));
                        return super.preVisitDirectory(dir, attrs);
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        if (file.equals(dirPath)) {
                            return FileVisitResult.CONTINUE;
                        }
                        if (!file.getParent().equals(dirPath)) {
                            return FileVisitResult.SKIP_SUBTREE;
                        }
                        entries.add(pathToEntry(file));
                        return super.visitFile(file, attrs);
                    }
                });
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return entries.toArray(new FineFileEntry[0]);
    }

    @Override
    public URL getResource(String location) {
        try {
            // On failure null is returned without logging, unlike
            // FileSystemRepository.getResource.
            return Paths.get(location).toUri().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public InputStream read(String location) throws ResourceIOException {
        try {
            // Only a missing file maps to null; other failures are thrown.
            return Files.newInputStream(Paths.get(location));
        } catch (NoSuchFileException e) {
            return null;
        } catch (IOException e) {
            throw new ResourceIOException(e);
        }
    }

    @Override
    public void write(String location, byte[] content) throws ResourceIOException {
        try {
            Path path = Paths.get(location);
            // Parent directories are created on demand. A failure to create them or to write is
            // thrown, as FileSystemRepository.write does.
            if (!Files.exists(path) && path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            // Files.write with no options creates the file or truncates an existing one before
            // writing.
            Files.write(Paths.get(location), content);
        } catch (IOException e) {
            throw new ResourceIOException(e);
        }
    }

    @Override
    public boolean createFile(String location) {
        try {
            Path path = Paths.get(location);
            // Parent folders are created first, as in write.
            if (!Files.exists(path) && path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            // An existing file makes Files.createFile throw FileAlreadyExistsException, so the
            // method logs it and returns false.
            Files.createFile(Paths.get(location));
            return Files.exists(path);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean createDirectory(String location) {
        try {
            // Creates one level only: an existing path or a missing parent throws, is logged and
            // gives false, whereas FileSystemRepository uses mkdirs.
            return Files.exists(Files.createDirectory(Paths.get(location)));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean delete(String location) {
        try {
            // A missing path gives false; a non-empty directory is not emptied first, so its
            // deletion fails and is logged and reported as false, unlike the recursive delete of
            // FileSystemRepository.
            return Files.deleteIfExists(Paths.get(location));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean exist(String location) {
        return Files.exists(Paths.get(location));
    }

    @Override
    public byte[] readFully(String location) throws ResourceIOException {
        try {
            // Reads the file directly rather than through read, returning null for a missing file.
            return Files.readAllBytes(Paths.get(location));
        } catch (NoSuchFileException e) {
            return null;
        } catch (IOException e) {
            throw new ResourceIOException(e);
        }
    }

    @Override
    public InputStream openStream(String location) {
        try {
            // Any failure, a missing file included, is logged and gives null.
            return Files.newInputStream(Paths.get(location));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public boolean copy(String source, String target) throws ResourceIOException {
        try {
            // Overwrites an existing target instead of refusing it as BaseResourceRepository does;
            // a directory is copied as an empty directory without its contents.
            Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            throw new ResourceIOException(e);
        }
    }

    @Override
    public boolean rename(String source, String target) throws ResourceIOException {
        try {
            // A move rather than copy then delete, so a name differing only by case keeps the
            // file and a non-empty directory is moved with its contents.
            // For an identical path nothing is done.
            if (!source.equals(target)) {
                Files.move(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (FileAlreadyExistsException | NoSuchFileException e) {
            // A missing source is reported as false rather than thrown.
            return false;
        } catch (IOException e) {
            throw new ResourceIOException(e);
        }
    }

    @Override
    public String[] list(String location, Filter<String> filter) {
        List<String> result = new ArrayList<>();
        Path dirPath = Paths.get(location);
        if (Files.exists(dirPath)) {
            try {
                Files.walkFileTree(dirPath, EnumSet.noneOf(FileVisitOption.class), 1, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                        // At depth one only the root reaches this method, and it is never added.
                        if ((filter == null || filter.accept(dir.toString())) && !dir.equals(dirPath)) {
                            result.add(dir.getFileName().toString());
                            return super.preVisitDirectory(dir, attrs);
                        }
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        // The filter sees the full path string, e.g. data/reports/a.txt, while the
                        // result keeps only the name a.txt.
                        if ((filter == null || filter.accept(file.toString())) && !file.equals(dirPath)) {
                            result.add(file.getFileName().toString());
                            return super.visitFile(file, attrs);
                        }
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // Names keep the order in which the directory walk produced them.
        return result.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
    }

    @Override
    public boolean isDirectory(String location) {
        // False for a missing path as well as for a plain file.
        return Files.isDirectory(Paths.get(location));
    }

    @Override
    public long lastModified(String location) {
        try {
            // A missing path or any other failure is logged and gives 0.
            return Files.getLastModifiedTime(Paths.get(location)).toMillis();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return 0L;
        }
    }

    @Override
    public long length(String location) {
        try {
            // As in lastModified, a missing path or other failure is logged and gives 0.
            return Files.size(Paths.get(location));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return 0L;
        }
    }

    @Override
    public void shutDown() {

    }

    @Override
    public String getIdentity() {
        // Same identity as FileSystemRepository.
        return "FileSystem";
    }

    private FineFileEntry pathToEntry(String path) {
        return pathToEntry(Paths.get(path));
    }

    private FineFileEntry pathToEntry(Path path) {
        if (path == null) {
            throw new IllegalArgumentException("Path is null.");
        }
        // The entry is built even for a missing path, with only its path set.
        FineFileEntry entry = new FineFileEntry(path.toString());
        if (Files.exists(path)) {
            try {
                entry.setDirectory(Files.isDirectory(path));
                entry.setSize(Files.size(path));
                entry.setTimestamp(Files.getLastModifiedTime(path).toMillis());
                // The name is set last, so an I/O error while reading the size or time leaves it
                // unset.
                entry.setName(path.getFileName().toString());
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return entry;
    }
}
