package com.telnelio.provider;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the SQL files that SQLHelper runs by name ("create", "upgrade_<version>", "backup_table",
 * "migrate_table") from the asset "sql/<name>.sql".
 * Lines starting with "--" are comments. When params are given, the file is a format string and
 * they fill %1$s, %2$s... in order (a literal percent sign is then written %%). Statements are
 * separated by ";".
 */
public class SqlParser {

    private static final String SQL_ASSET_FOLDER = "sql/";
    private static final String SQL_FILE_EXTENSION = ".sql";

    private SqlParser() {
    }

    /**
     * @return the statements of the file, in file order, without the separating ";".
     * @throws IOException when the asset is missing or unreadable.
     */
    public static Iterable<String> parseSqlFile(String name, Context context, String... params)
            throws IOException {
        String text = readAsset(context, SQL_ASSET_FOLDER + name + SQL_FILE_EXTENSION);

        StringBuilder withoutComments = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            if (!line.trim().startsWith("--")) {
                withoutComments.append(line).append('\n');
            }
        }
        String sql = withoutComments.toString();
        if (params != null && params.length > 0) {
            sql = String.format(Locale.US, sql, (Object[]) params);
        }

        List<String> statements = new ArrayList<String>();
        for (String statement : sql.split(";")) {
            String trimmed = statement.trim();
            if (trimmed.length() > 0) {
                statements.add(trimmed);
            }
        }
        return statements;
    }

    private static String readAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
