"""File access for the Python engine tools: paths are relative to the conversation's working directory
and may not leave it. Each function returns its result as a JSON object in a string."""
import json
import os


def _resolve(path, working_dir):
    root = os.path.realpath(working_dir)
    full = os.path.realpath(os.path.join(root, path))
    if full != root and not full.startswith(root + os.sep):
        raise ValueError("path is outside the working directory: " + path)
    return full


def read_file(path, working_dir):
    try:
        with open(_resolve(path, working_dir), encoding="utf-8") as f:
            content = f.read()
        return json.dumps({"success": True, "path": path, "content": content}, ensure_ascii=False)
    except Exception as e:
        return json.dumps({"success": False, "error": str(e)}, ensure_ascii=False)


def write_file(path, content, working_dir):
    try:
        full = _resolve(path, working_dir)
        os.makedirs(os.path.dirname(full), exist_ok=True)
        with open(full, "w", encoding="utf-8") as f:
            f.write(content)
        return json.dumps({"success": True, "path": path, "size": len(content.encode("utf-8"))}, ensure_ascii=False)
    except Exception as e:
        return json.dumps({"success": False, "error": str(e)}, ensure_ascii=False)
