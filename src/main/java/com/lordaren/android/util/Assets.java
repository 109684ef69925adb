package com.lordaren.android.util;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class Assets
{

    private static AssetManager mAssetManager = null;

    private final static String PATH = "file:///android_asset";
    private final static String DEFAULT_LANGUAGE = "en";

    public static void init(AssetManager assetManager)
    {
        mAssetManager = assetManager;
    }

    /**
     * Checks presence by listing the parent folder and matching the file name exactly; an I/O
     * error is logged and counts as absent.
     */
    private static boolean exists(String asset)
    {
        try
        {
            File f = new File(asset);
            String path = f.getParent();
            // A bare name has no parent, so the asset root is listed instead.
            if (path == null)
            {
                path = "";
            }
            String filename = f.getName();
            String[] files = mAssetManager.list(path);
            if (files != null && files.length > 0)
            {
                for (String file : files)
                {
                    if (filename.equals(file))
                    {
                        return true;
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static String getContent(String asset)
    {

        if (asset.startsWith(PATH))
        {
            asset = asset.substring(PATH.length() + 1);
        }
        // Stays empty if the asset can't be opened or read.
        String body = "";
        // Closing the stream when the block ends, also on a read error, frees the readers over it.
        try (InputStream in = mAssetManager.open(asset, AssetManager.ACCESS_BUFFER))
        {
            InputStreamReader is = new InputStreamReader(in);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(is);
            // readLine drops line breaks, so the lines are joined with no separator.
            String read = br.readLine();
            while (read != null)
            {
                sb.append(read);
                read = br.readLine();
            }
            body = sb.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return body;
    }

    public static String getHelp(String filename)
    {
        return Assets.getHelp(filename, Locale.getDefault().getLanguage());
    }

    public static String getHelp(String filename, String language)
    {
        return Assets.getHelp(filename, language, DEFAULT_LANGUAGE);
    }

    public static String getHelp(String filename, String language, String fallback)
    {
        String file = String.format("%s/%s", language, filename);
        if (!exists(file))
        {
            file = String.format("%s/%s", fallback, filename);
        }

        return String.format("%s/%s", PATH, file);
    }

}
