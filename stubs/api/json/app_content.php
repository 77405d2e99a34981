<?php // Stand-in for the school's API: app text content by code.
require __DIR__ . '/../common.php';
$content = load('content.json');
$code = $_GET['code'] ?? '';
if (!isset($content[$code])) reply(['result' => 'ERROR', 'message' => 'المحتوى غير موجود']);
reply(['result' => 'OK', 'content' => $content[$code]]);
